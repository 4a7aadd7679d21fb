package com.jalvetor.nwaar.module.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvetor.nwaar.module.listener.NWListener;
import com.jalvetor.nwaar.module.util.NWLoading;
import com.jalvetor.nwaar.module.volley.NWVolley;

import java.util.HashMap;

/**
 * <p>Class : AsyncVolleyLoader</p>
 * <p>Usage : << url로 데이터 요청 및 완료후 리스너 연결>></p>
 *
 */
public class AsyncVolleyLoader extends AsyncTask<String, Void, HashMap<String, Object>>{

	private Context	act;
	private NWListener wvListener;
	private NWVolley mVolley = null;

	public AsyncVolleyLoader(Context ctx) {
		this.wvListener = (NWListener)ctx;
		this.act = ctx;
		this.mVolley = new NWVolley(ctx);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		NWLoading.getInstance(act).show("로딩중..");	
	}
	
	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		Log.d("sync", "Http [2] 파라미터 분석 >>>" + params.length);

        mVolley.post(params[0], params[1], 0);

		return null;
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		super.onPostExecute(result);
		NWLoading.getInstance(act).dismiss();

		Log.d("sync", "Http [4] 서버에 데이터 요청 완료 onPostExecute >>>");

		// 리스너에 결과 전달 (the server's answer reaches the listener from NWVolley; there is no result here)
		if (result != null) wvListener.NWHttpPost(result);
	}
}
