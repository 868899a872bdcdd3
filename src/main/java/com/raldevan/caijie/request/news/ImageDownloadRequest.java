/*
 * Fetches one picture with an HTTP GET and decodes the response body into a bitmap for a listener.
 * No JSON is parsed, because the body is the image itself. doRequest sets both errorCode and
 * errorString on every path it can take: the HTTP status and its reason phrase when the server
 * answers, or a negative code with a localized message when decoding or the connection fails.
 * handleResponse passes the whole request object to an OnImageDownloadListener, which reads either
 * imageBitmap or the error fields.
 */
package com.raldevan.caijie.request.news;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.request.base.HttpClientHelper;
import com.raldevan.caijie.request.base.RequestBase;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.util.EntityUtils;

/**
 * 下载一张网络图片（GET图片地址本身，不是JSON接口）
 */
public class ImageDownloadRequest extends RequestBase {

    /**
     * 请求参数：图片的完整网络地址
     */
    public String imageUrl;

    /**
     * 响应参数：解码后的图片
     */
    public Bitmap imageBitmap;

    /**
     * The listener must implement OnImageDownloadListener. handleResponse casts it to that type,
     * so a listener of any other type fails there with a ClassCastException.
     */
    public ImageDownloadRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected boolean doRequest() {
        HttpClient httpclient = HttpClientHelper.getHttpClient();
        try {
            HttpUriRequest httpRequest = new HttpGet(imageUrl);
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // errorCode holds the raw HTTP status first. A 404, for example, reaches the listener
            // as errorCode 404 along with the server's reason phrase.
            errorCode = httpResponse.getStatusLine().getStatusCode();
            if (errorCode == 200) {
                byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
                // BitmapFactory returns null for bytes it cannot decode instead of throwing, which
                // is why the result is checked next.
                imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (imageBitmap == null) {
                    // The bytes are not a picture the platform can decode.
                    errorCode = -3;
                    errorString = CJApplication.getInst().getResources()
                            .getString(R.string.message_error_data);
                    return false;
                }
                // On success errorString is set to an empty string, not left null.
                errorString = "";
                return true;
            } else {
                errorString = httpResponse.getStatusLine().getReasonPhrase();
                return false;
            }
        } catch (ConnectTimeoutException e) {
            // Connect timeouts and read timeouts share code -5 and the same message. A refused
            // connection and every other failure share code -1 but get different messages.
            errorCode = -5;
            errorString = CJApplication.getInst().getResources()
                    .getString(R.string.request_error_timeout);
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            errorCode = -1;
            errorString = CJApplication.getInst().getResources()
                    .getString(R.string.request_error_connect);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            errorCode = -5;
            errorString = CJApplication.getInst().getResources()
                    .getString(R.string.request_error_timeout);
            e.printStackTrace();
        } catch (Exception e) {
            // Anything else lands here as a general network error, including an IO failure while
            // reading the body or a URL that HttpGet rejects.
            errorCode = -1;
            errorString = CJApplication.getInst().getResources()
                    .getString(R.string.request_error_net);
            e.printStackTrace();
        }

        // Reached only through one of the catch blocks above, each of which has already set both
        // error fields.
        return false;
    }

    @Override
    protected void handleResponse() {
        // The cast narrows the stored listener to this request's callback type. When no listener
        // is set, the result is dropped.
        OnImageDownloadListener listener = (OnImageDownloadListener) getRequestListener();
        if (null != listener) {
            listener.onImageDownloaded(this);
        }
    }

    /**
     * Callback that receives the finished request. A usable result has errorCode 200 and a
     * non-null imageBitmap.
     */
    public interface OnImageDownloadListener extends RequestBase.OnRequestListener {
        public void onImageDownloaded(ImageDownloadRequest request);
    }
}
