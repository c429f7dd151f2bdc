/*
 * Sends a multipart POST holding a JSON text part and one or more files, then parses the whole
 * response body as one JSON object. Any failure along the way, from a missing file to a non-JSON
 * reply, makes it return null, and the HTTP client is closed in every case.
 */
package com.cydetra.snsemo.util;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class HttpConnect {
	@SuppressWarnings("deprecation")
	public static JSONObject callHttp(String urlString, String fileName, ArrayList<String> arrImgFilePath,String jsonparams) {
		JSONObject object = null;
		AndroidHttpClient httpClient = null;
		try {			
			// 스트링 정보, 이미지를 파라미터에 담는다
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The JSON string goes as a text part named "jsonparams" with UTF-8 charset.
			builder.addTextBody("jsonparams", jsonparams, ContentType.create("Multipart/related", "UTF-8"));

			// 업로드할 파일 등록
			if(arrImgFilePath != null && arrImgFilePath.size() > 0){
				for(int i=0; i<arrImgFilePath.size(); i++){ //여러개 이미지 파일 업로드
					Log.d("TEST","arrImgFilePath : "+arrImgFilePath.get(i));
					// Empty paths in the list are skipped, so the list may contain placeholders;
					// each kept file is added under the same part name "uploadfile".
					if(arrImgFilePath.get(i).length() > 0){
						builder.addPart("uploadfile", new FileBody(new File(arrImgFilePath.get(i))));
					}
				}
			} else { //한개 파일 업로드
				// Without a usable list the single fileName is sent; a null fileName makes File's
				// constructor throw, which is caught below and leads to a null result.
				builder.addPart("uploadfile", new FileBody(new File(fileName)));
			}

			// Http 서버와의 통신
			httpClient = AndroidHttpClient.newInstance("Android");
			HttpPost httpPost = new HttpPost(urlString);
			httpPost.setEntity(builder.build());

			// 서버가 값 응답
			HttpResponse response = httpClient.execute(httpPost);
			InputStream inputStream = response.getEntity().getContent();
			BufferedReader bufferdReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;

			// 서버에서 응답한 json 을 stringBuilder 에 추가
			while ((line = bufferdReader.readLine()) != null) {
				// Lines are joined with newlines and the text is trimmed before parsing, so a
				// reply like "{...}\n" parses, but a body that is not one JSON object throws.
				stringBuilder.append(line + "\n");
			}

			// 버퍼와 인풋 스트림 닫기
			inputStream.close();
			String result = stringBuilder.toString();
			JSONObject jo = new JSONObject(result.trim());
			return jo;	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the client also releases the response's connection when reading it failed.
			if (httpClient != null) {
				httpClient.close();
			}
		}
		return object;
	}
}
