/*
 * Sends data to a server in two ways: as a SOAP call, and as multipart HTTP POST uploads of one or
 * more files. The constructor reads the SOAP namespace, endpoint and method name from the raw
 * resource system into static fields. It must run before sendMsg, and a later instance overwrites
 * those fields for every caller. Each upload method builds and shuts down its own HTTP client, and
 * reports "0" for an HTTP 200 reply and "-1" otherwise. The two list-based uploads also read the
 * reply body through inputStreamToString and append a key parsed from it to the caller's routeId
 * list.
 */
package com.ralravel.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MessageHelper {
	
	private  static final String TAG=null;

	// 命名空间 
  private static String NAMESPACE = null; 
  /**
   * Static, so shared by all instances; it stays null until a constructor loads it, and a missing
   * property also leaves it null.
   */
  private static String URL = null; 
  // 调用的方法名称 
  private static String METHOD_NAME = null; 
  // SOAP Action 
  private static String SOAP_ACTION = null;
	
	public MessageHelper(Context context){
		try {
      Properties prop = new Properties();        
      prop.load(context.getResources().openRawResource(R.raw.system));
      NAMESPACE = prop.getProperty("NAMESPACE");        
      URL = prop.getProperty("URL");        
      METHOD_NAME = prop.getProperty("METHOD_NAME");        
      // Built by plain concatenation, so a missing NAMESPACE or METHOD_NAME puts the text "null"
      // into the action.
      SOAP_ACTION = NAMESPACE+METHOD_NAME;
  } catch (Resources.NotFoundException e) {            
      // Load failures are only printed; the static fields keep whatever values they had before,
      // possibly null.
      e.printStackTrace();        
  } catch (IOException e) {            
      e.printStackTrace();        
  } 		
 	}
	
	/**
	 * 发送数据
	 * @param msg
	 * @return 服务返回的结果，失败时为 null
	 */
	public String sendMsg( String msg) {
    try {            
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);            
        // The whole message travels as one property named arg0, the single argument the remote
        // method receives.
        request.addProperty("arg0", msg);            
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);            
        envelope.dotNet = false;                                
        envelope.encodingStyle = HTTP.UTF_8;                
        envelope.setOutputSoapObject(request);            
        // Registering MarshalBase64 lets byte arrays in the envelope be serialised as base64 text.
        new MarshalBase64().register(envelope);            
        // The transport is given a timeout of 60000 ms.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,60000);            
        androidHttpTransport.call(SOAP_ACTION, envelope);            
        Object result = envelope.getResponse();            
        // A null response makes toString throw here, and the catch below turns that into a null
        // return, as it does for any transport or SOAP fault error.
        Log.d(TAG, result.toString());            
        return String.valueOf(result);        
    } catch (Exception e) {            
        e.printStackTrace();         
    }        
    return null;    
	}
	
	/**
     * 
     * 带文件的表单提交(单文件上传)
	 * @param uploadUrl 
	 * @param file 
     */
	public String sendPost(String uploadUrl, File file){
			String result = "-1";
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = null;
	        // 控制类允许使用多种编码的可扩展的multipart/form数据，浏览器通常使用封装这些表单域的特殊的文件上传形式
	        MultipartEntity mpEntity = new MultipartEntity();
	        try {
	            httpPost = new HttpPost(uploadUrl);
	            // A null file returns "-1" before any request is sent, but the finally block still
	            // runs and shuts the client down.
	            if (file == null) {
	                return result;
	            }
	            FileBody img = new FileBody(file);
	            // The single file goes under the part name "name", while the list methods number
	            // their parts instead.
	            mpEntity.addPart("name", img); 
	            httpPost.setEntity(mpEntity);
	            // The read and connect timeouts come from static values in UrlLinker.
	            httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, UrlLinker.readTimeout);
	            httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, UrlLinker.connectTimeout);
	            HttpResponse response = httpClient.execute(httpPost); 
	            // Only status 200 counts as success, and the body is not read.
	            if(response.getStatusLine().getStatusCode() == 200){
	            	result = "0";
	            }
	        } catch (IOException e) {
	            // httpPost is assigned before anything that can throw IOException, so abort always
	            // has a request to cancel. Other exception types are not caught and leave the
	            // method after the finally block.
	            httpPost.abort();
	            e.printStackTrace();
	        } finally {
	            try {
	                mpEntity.consumeContent();
	            } catch (Exception e) {
	                 e.printStackTrace();
	            }
	            // Each call owns its client, so shutting it down here affects no other request.
	            httpClient.getConnectionManager().shutdown();
	        }
	        return result;
	}
	
	/**
     * 
     * 带文件的表单提交
	 * @param uploadUrl 
	 * @param fileList 
	 * @param routeId 
     */
	public String sendPosts(String uploadUrl, List<File> fileList, List<String> routeId){
		String result = "-1";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = null;
        // 控制类允许使用多种编码的可扩展的multipart/form数据，浏览器通常使用封装这些表单域的特殊的文件上传形式
        MultipartEntity mpEntity = new MultipartEntity();
        try {
            httpPost = new HttpPost(uploadUrl);
            // A null or empty list sends nothing and returns "-1".
            if (fileList != null && fileList.size() > 0) {
	            for (int i = 0; i < fileList.size(); i++) {
	            	File file = fileList.get(i);
	            	 FileBody img = new FileBody(file);
	            	 // Parts are named name0, name1 and so on, in list order.
	            	 mpEntity.addPart("name"+i, img);
				}
            httpPost.setEntity(mpEntity);
            
            httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, UrlLinker.readTimeout);
            httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, UrlLinker.connectTimeout);
            HttpResponse response = httpClient.execute(httpPost); 
            if(response.getStatusLine().getStatusCode() == 200){
            	// Status 200 alone sets "0"; the parse below only decides whether a key is
            	// recorded.
            	result = "0";
            	String resultStr = inputStreamToString(response.getEntity().getContent());
            	if(resultStr != null)
            	 if(resultStr.indexOf(LesConst.PAIR_VALUE_SP) != -1
             			&& resultStr.indexOf(LesConst.OBJECT_SP) != -1){//获得主键id值
             	         //去掉'{'和'}'字符
                 		 String resultStrValue = resultStr.replace("{", "").replace("}", "").replace("\"", "");
                 		 // split treats PAIR_VALUE_SP as a regular expression. Example, writing P
                 		 // for PAIR_VALUE_SP and O for OBJECT_SP: the body {"a"O"b"P"id"O"42"}
                 		 // becomes aObPidO42 once braces and quotes are removed. Splitting gives
                 		 // [aOb, idO42], element 1 is idO42, and the substring after O gives 42.
                 		 String[] resultStrArry = resultStrValue.split(LesConst.PAIR_VALUE_SP);
                 		 // If the separator appears only at the end, split drops the trailing
                 		 // empty text and this index throws ArrayIndexOutOfBoundsException, which
                 		 // the IOException handler does not catch.
                 		 resultStrValue = resultStrArry[1];
                 		 int sucFlagIndex = resultStrValue.indexOf(LesConst.OBJECT_SP);
                 		 // Keeps the text from one character past where OBJECT_SP starts. If
                 		 // element 1 lacks it, indexOf gives -1 and the whole element is kept.
                 		 resultStrValue = resultStrValue.substring(sucFlagIndex+1);
                 		 // A value of successFlag is not treated as a key; routeId must be
                 		 // non-null whenever any other value is found.
                 		 if(!"successFlag".equals(resultStrValue)){
                 			 //纪录获得的主键
                 			 routeId.add(resultStrValue);
                 		 }
                 	 }
            }
            }
        } catch (IOException e) {
            httpPost.abort();
            e.printStackTrace();
        } finally {
            try {
                mpEntity.consumeContent();
            } catch (Exception e) {
                 e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();
        }
        return result;
	}
	
	/**
     * 
     * 带文件的表单提交
	 * @param uploadUrl 
	 * @param fileList 
	 * @param params 
	 * @param routeId 
     */
	public String sendParamsPosts(String uploadUrl, List<File> fileList,Map<String, String> params, List<String> routeId){
		String result = "-1";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = null;
        // 控制类允许使用多种编码的可扩展的multipart/form数据，浏览器通常使用封装这些表单域的特殊的文件上传形式
        MultipartEntity mpEntity = new MultipartEntity();
        try {
            httpPost = new HttpPost(uploadUrl);
            //设置字符编码
            httpPost.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            httpPost.getParams().setParameter(HTTP.CONTENT_ENCODING, "UTF-8");
            httpPost.getParams().setParameter(HTTP.CHARSET_PARAM, "UTF-8");
            httpPost.getParams().setParameter(HTTP.US_ASCII, "UTF-8");
            if (fileList != null && fileList.size() > 0) {
            	 // Plain fields are only sent when at least one file is present, and they are
            	 // added ahead of the file parts.
            	 if(params != null){//添加普通参数
            		// 迭代处理
            		 Iterator<String> iter = params.keySet().iterator();
            		 while (iter.hasNext()) {
            			 String key = iter.next();
            			 String value = params.get(key);
            			 StringBody sb = new StringBody(value, Charset.forName("UTF-8"));
            			 mpEntity.addPart(key, sb);
            		 }
            	 }
	            for (int i = 0; i < fileList.size(); i++) {
	            	File file = fileList.get(i);
	            	 FileBody img = new FileBody(file);
	            	 // File parts use the same name0, name1 naming as sendPosts, so a params key
	            	 // with one of those names would share a part name with a file.
	            	 mpEntity.addPart("name"+i, img);
				}
            	
            httpPost.setEntity(mpEntity);
            
            httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, UrlLinker.readTimeout);
            httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, UrlLinker.connectTimeout);
            HttpResponse response = httpClient.execute(httpPost); 
            if(response.getStatusLine().getStatusCode() == 200){
            	result = "0";
            	// Reply handling matches sendPosts: the same parse, the same successFlag filter
            	// and the same append to routeId.
            	String resultStr = inputStreamToString(response.getEntity().getContent());
            	if(resultStr != null)
            	 if(resultStr.indexOf(LesConst.PAIR_VALUE_SP) != -1
             			&& resultStr.indexOf(LesConst.OBJECT_SP) != -1){//获得主键id值
             	         //去掉'{'和'}'字符
                 		 String resultStrValue = resultStr.replace("{", "").replace("}", "").replace("\"", "");
                 		 String[] resultStrArry = resultStrValue.split(LesConst.PAIR_VALUE_SP);
                 		 resultStrValue = resultStrArry[1];
                 		 int sucFlagIndex = resultStrValue.indexOf(LesConst.OBJECT_SP);
                 		 resultStrValue = resultStrValue.substring(sucFlagIndex+1);
                 		 if(!"successFlag".equals(resultStrValue)){
                 			 //纪录获得的主键
                 			 routeId.add(resultStrValue);
                 		 }
                 	 }
            }
            }
        } catch (IOException e) {
            httpPost.abort();
            e.printStackTrace();
        } finally {
            try {
                mpEntity.consumeContent();
            } catch (Exception e) {
                 e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();
        }
        return result;
	}
	
	/**
	 * Joins all lines without line breaks, decoding with the platform default charset. On a read
	 * error it returns what was read so far, and it never returns null.
	 */
	private String inputStreamToString(InputStream is){
		String str = "";
		String wholeStr = "";
		try{
		  //用一个读输入流类去读
		  BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		  while((str = reader.readLine())!=null){
			  //一行一行的添加，读取
			  wholeStr += str;
		  }
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return wholeStr;
	}
}
