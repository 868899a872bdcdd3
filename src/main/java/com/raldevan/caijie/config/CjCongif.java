/*
 * Shared constants: request codes for the camera, album and crop flows, five text size factors
 * from smallest to largest, a count of 60, and storage paths under the application's external
 * cache directory. The path and File constants are computed when the class first loads, so
 * CJApplication must already hold its instance by then.
 */
package com.raldevan.caijie.config;

import com.raldevan.caijie.CJApplication;

import java.io.File;

/**
 * 程序主要配置
 */
public class CjCongif {

    /**
     * The four codes are distinct, so each returned result can be matched to the flow that started
     * it.
     */
    public final static int REQUEST_CODE_CAPTURE_CAMEIA = 0;
    public final static int REQUEST_CODE_PICK_IMAGE = 1;
    public final static int REQUEST_CODE_CROP_IMAGE_CAMEIA = 2;
    public final static int REQUEST_CODE_CROP_IMAGE_ALBUM = 3;

    public static final int CLEAR_DB_UPDATE_COUNT = 60;
    public static final float TEXT_SIZE_1 = 0.7f;       // 最小
    public static final float TEXT_SIZE_2 = 1.0f;       // 较小
    public static final float TEXT_SIZE_3 = 1.2f;       // 标准
    public static final float TEXT_SIZE_4 = 1.5f;       // 较大
    public static final float TEXT_SIZE_5 = 2.0f;       // 最大

    public static final String ROOT_DIR = CJApplication.getInst().getExternalCacheDir().getPath() + "/";
    public static final String PICTURE_DIR = ROOT_DIR + "/Picture/";
    public static final String VIDEO_DIR = ROOT_DIR + "/Video/";

    public static final File FILE_ROOT = new File(ROOT_DIR);
    public static final File FILE_PICTURE = new File(PICTURE_DIR);
    public static final File FILE_VIDEO = new File(VIDEO_DIR);

}
