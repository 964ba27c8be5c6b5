package com.calletro.app

interface IPermissionAwareActivity {

    /**
     * Implemented by plugins to receive the result of a permission request made through the
     * activity.
     */
    fun interface IPermissionListener {
        /**
         * Return value is defined by the implementation; the interface does not say what true
         * means.
         */
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
    }

    /**
     * Method used for plugins to subscribe for the permissions result, the plugins must implement
     * the  {@link IPermissionListener} and subscribe for the desired permission requested.
     */
    fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: IPermissionListener)
}
