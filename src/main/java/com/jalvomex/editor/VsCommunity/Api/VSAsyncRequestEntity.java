/*
 * Runs one community server request off the UI thread as an AsyncTask. doInBackground takes the
 * first request parameter. When its method code is 0, it resolves the URL from the action ID,
 * encrypts the parameter JSON with 3DES under a key built from a seed, POSTs the bytes as an octet
 * stream and reads the reply body as text. onPostExecute hands that text to the ResponseListener.
 * The optional VSCommunityUI is told to initialise before the background work starts and receives
 * progress values. A GET variant using Apache HttpClient delivers its body to the listener
 * directly from makeCallBack.
 */
package com.jalvomex.editor.VsCommunity.Api;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import security.crypto.des.util.KeyUtil;
import security.crypto.des.util.ThreeDes;

import com.jalvomex.editor.VsCommunity.entity.VsCommunityRequestParam;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Type arguments are the request, an Integer progress value forwarded to the UI, and the reply
 * body String. As an AsyncTask, an instance can be executed only once.
 */
public class VSAsyncRequestEntity extends AsyncTask<VsCommunityRequestParam, Integer, String> //异步通讯类继承AsyncTask
{
	//请求返回监听接口
	public interface ResponseListener
	{
		/**
		 * Receives the reply body. From onPostExecute it runs on the UI thread, but makeCallBack
		 * calls it on whatever thread ran doGet.
		 */
		void  ResponseCallBack(String result);
	}
	/**
	 * Stays null unless a listener was passed. onPostExecute and makeCallBack then log and drop
	 * the result.
	 */
	private ResponseListener _responseListener=null;
	
	//自定义TAG
	private static final String TAG = "VideoShowAsyncRequestEntity";
	
	//UI更新回调
	private VSCommunityUI    _VideoShowUpdateUI;
	
	public VSCommunityUI get_VideoShowUpdateUI() {
		return _VideoShowUpdateUI;
	}

	/**
	 * Lets the UI target be replaced after construction. onPreExecute and onProgressUpdate read
	 * the field at the moment they run.
	 */
	public void set_VideoShowUpdateUI(VSCommunityUI videoShowUpdateUI) {
		_VideoShowUpdateUI = videoShowUpdateUI;
	}
	
	//构造函数
	public VSAsyncRequestEntity(VSCommunityUI videoShowUpdateUI, ResponseListener callOfSuccess)
	{
		_VideoShowUpdateUI    = videoShowUpdateUI;
		_responseListener	  = callOfSuccess;
	}
	
	//构造函数
	public VSAsyncRequestEntity(ResponseListener callOfSuccess) 
	{
		// With this constructor the UI field stays null, so initialisation and progress callbacks
		// are skipped.
		_responseListener	  = callOfSuccess;
	}

	//请求超时时间
	public static final int TIME_OUT	     = 30*1000;
	//响应码
	public static final int HTTP_OK		     = 200;
	//请求方式
	public static final String METHOD_POST   = "POST";
	
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

    /**
     * Neither cancel override adds behaviour. Because a cancelled AsyncTask skips onPostExecute,
     * the listener never hears of a cancelled request.
     */
    @SuppressLint("NewApi")
	@Override
	protected void onCancelled(String result)
	{
		super.onCancelled(result);
	}
    
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		
		if(_responseListener==null)
		{
		  Logger.logError(TAG, "_ActionApiInterFace OnVideoShowInitUI error by not init");
		  return;
		}
		
		_responseListener.ResponseCallBack(result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		if(_VideoShowUpdateUI!=null)
		{
		  _VideoShowUpdateUI.OnVideoShowInitUI();
		  Logger.logError(TAG, "VSCommunityUI OnVideoShowInitUI error by  callback");
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		
        // values[0] is read after this check, so publishProgress must pass at least one value or
        // this throws.
        if(_VideoShowUpdateUI==null){
        	Logger.logError(TAG, "VSCommunityUI _VideoShowUpdateUI  error by  not init");
        	return;
        }
		
        //更新前端ui页面
        _VideoShowUpdateUI.OnVideoShowUpdateUI(values[0]);
	}

	@Override
	protected String doInBackground(VsCommunityRequestParam... params)
	{
		// Only the first parameter is used. Executing with no parameters throws here on the
		// background thread.
		VsCommunityRequestParam VsCommunityRequestParam = params[0];
		// Method code 0 selects the encrypted POST. Any other code returns an empty string without
		// contacting the server.
		if(VsCommunityRequestParam.getHttpMothod()==0)
		{
			//post方式提交加密数据
			return  doPost(VsCommunityRequestParam);
		}
		return "";
	}

	//post方式提交加密数据
	private String doPost(VsCommunityRequestParam VsCommunityRequestParam){
		String u = VSCommunityConfig.getserveurlByActionID(VsCommunityRequestParam.getActionID());
	
		
		String result = null;
		Logger.logError(TAG,"post =====>" + u);
		try {
			// The key is rebuilt from the same seed on every call. Its UTF-8 bytes then key
			// ThreeDes.encrypt.
			String privateKey = KeyUtil.buildKey("YOUR_KEY_SEED",3, "UTF-8");
			String paraJson = VsCommunityRequestParam.getDataToString();
			System.out.println("paraJson length[" + paraJson.length() + "]");

			byte[] paraStruct = ThreeDes.encrypt(privateKey.getBytes("UTF-8"), paraJson.getBytes("UTF-8"));
			// The ciphertext is raw bytes, so this debug print shows it through a UTF-8 decode
			// rather than as readable text.
			System.out.println("threeDesValue[" + new String(paraStruct, "utf-8") + "]");

			URL url = new URL(u);

			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection(); // 利用HttpURLConnection对象,我们可以从网络中获取网页数据.

			httpURLConnection.setConnectTimeout(TIME_OUT);
			httpURLConnection.setDoOutput(true); // 因为这个是post请求,需要设置为true
			httpURLConnection.setDoInput(true); // 设置是否从httpUrlConnection读入.默认情况下是true
			httpURLConnection.setUseCaches(false); // Post 请求不使用缓存
			// 设定请求的方法为"POST"，默认是GET
			httpURLConnection.setRequestMethod("POST");
			// 设置一些通用的请求属性
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");

			// Content-Length is the encrypted byte count, not the JSON length printed above.
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(paraStruct.length));
			httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
			httpURLConnection.connect();
			// 得到httpUrlConnection的输出流
			DataOutputStream os = new DataOutputStream(httpURLConnection.getOutputStream());
			os.write(paraStruct);
			// 刷新、关闭
			os.flush();
			// The body is written and closed before getResponseCode, which completes the request
			// and reads the status.
			os.close();

			// 根据ResponseCode判断连接是否成功
			if (httpURLConnection.getResponseCode() == HTTP_OK) {
				// 200
				result =getResponse(httpURLConnection.getInputStream());
				System.out.println("连接成功，response["+result+"]");
			} else {
				// 连接失败
				result = getResponse(httpURLConnection.getInputStream());
				System.out.println("连接失败，response["+result+"]");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, from key building to reading, yields this fixed string instead of null.
			// Listeners must tell it apart from a real reply.
			result="Exception error post is my";
		}
		
		return result;
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks, then decodes all bytes at once with the
	 * default charset (UTF-8 on Android). A multibyte character split across two chunks therefore
	 * still decodes intact.
	 */
	private String getResponse(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}

		byte[] data = outputStream.toByteArray();

		String s = new String(data);

		return s;
	}


	//get方式提交数据
	private void doGet(VsCommunityRequestParam VsCommunityRequestParam)
	{
	    // Sends a plain GET to the same resolved URL. A protocol or IO error leaves httpResponse
	    // null, which makeCallBack logs and drops.
	    String u = VSCommunityConfig.getserveurlByActionID(VsCommunityRequestParam.getActionID());
		
		Logger.logError(TAG, "get =====>"+u);

	    HttpResponse httpResponse=null;
		HttpGet     httpGet=new HttpGet(u);
		HttpClient  httpClient=new DefaultHttpClient();
		
		try {
			httpResponse=httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		makeCallBack(httpResponse);
    }
	
	//成功后监听回调
	private void makeCallBack(HttpResponse httpResponse){
		
		if(httpResponse==null)
		{
		   Logger.logError(TAG, "httpResponse is null");
		   return;
		}
		
		//解析返回数据参数
		HttpEntity httpEntity = httpResponse.getEntity();
		//初始化返回结果
		String result="";
		InputStream inputStream = null;
		BufferedReader reader  = null;
		try {
			//获取网络数据
			inputStream   = httpEntity.getContent();
			reader        = new BufferedReader(new InputStreamReader(inputStream));
			String line  = "";
			// readLine strips line endings and lines are joined without separators, so a body of
			// lines "a", "b", "c" becomes "abc".
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			
		} catch (Exception e) {
			//关闭数据流
			closeInput(inputStream,reader); 
			
			// On a read failure the streams are closed here and again in finally, and the listener
			// is not called.
			return;
		} finally {
			//关闭数据流
			closeInput(inputStream,reader); 
		}
		
		if(_responseListener==null)
		{
		  Logger.logError(TAG, "_ActionApiInterFace OnVideoShowInitUI error by not init");
		  return;
		}
		
		_responseListener.ResponseCallBack(result);
		
		Logger.logError(TAG, "result ============>"+result);
	}
	
	//释放资源
	private void closeInput(InputStream inputStream, BufferedReader reader) {
		// Each close is attempted separately, so a failure closing the stream still lets the
		// reader close.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
