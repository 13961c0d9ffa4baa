package com.ixvitia.lib.barcodefrag;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {

    public static final class string {

        public static final int app_name_lib = 0x7f060018;
    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f090005;

        public static final int AppTheme = 0x7f090087;
    }

    public static final class drawable {

        public static final int ic_launcher = 0x7f020056;
    }
}
