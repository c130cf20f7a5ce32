/*
 * Holds the custom location service permission name as a constant for code to refer to.
 */
package com.xd.ctb;

/**
 * 清单文件中的自定义权限
 */
public final class Manifest {
    
    public static final class permission {
        /**
         * 确保应用程序能够使用定位服务
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
