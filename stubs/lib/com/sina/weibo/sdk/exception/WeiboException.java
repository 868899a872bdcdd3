// Stand-in for Weibo SDK 3.x's WeiboException: an authorization failure (the stand-in raises none).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
