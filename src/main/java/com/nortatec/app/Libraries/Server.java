package com.nortatec.app.Libraries;

import com.loopj.android.http.AsyncHttpClient;

public class Server {

    public static AsyncHttpClient client = new AsyncHttpClient();
}
