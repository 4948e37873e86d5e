/*
 * Keeps one lazily created Volley request queue for the process, built from the application
 * context on the first getInstance call, which must come after that context exists.
 * Synchronization keeps concurrent first calls from creating two instances.
 */
package com.nortatec.app.Libraries;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;
    private RequestQueue requestQueue;

    private VolleySingleton() {
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
    }

    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
