package com.calletro.storage

import android.content.Context

/**
 * The namespaces of the secure storage, kept apart from the plain ones in their own private file.
 */
class SecureSharedPreferencesRepository(context: Context) :
    SharedPreferencesRepository(context, "calletro_secure_storage")
