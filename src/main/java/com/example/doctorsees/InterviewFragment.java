/*
 * Loads a list of interview articles for the category in Splash.cid and shows them in a ListView,
 * then fetches their thumbnails in the background. onCreateView first calls showInterview, which
 * clears the shared list Splash.disease_detail_interview_item and starts an AsyncTask. It then
 * calls showInterviewListUI, which binds MyAdapter to that same list. When the response arrives,
 * the list is filled and the handler refreshes the adapter. A plain thread then swaps each item's
 * placeholder image for a downloaded Bitmap. Tapping a row copies its id and map into Splash
 * fields and opens DiseaseInterviewDetail, and onDestroy recycles the bitmaps cached in
 * MyAdapter.cacheBitmap.
 */
package com.example.doctorsees;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.QiuyiAPP;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewFragment extends Fragment {
	private static final String TAG = "AnswerFragment";
	private MyAdapter listItemAdapter;
	private ListView listView;
	/**
	 * Counts parsed items over the fragment's whole life; showInterview clears the list but never
	 * resets this counter.
	 */
	private int index=0;
	/**
	 * Created in onCreateView after the load has started, and dismissed in the task's
	 * onPostExecute.
	 */
	private ProgressDialog mPgDialog=null;
    /**
     * 图片的加载
     */
    Handler handler = new Handler()
    {
        // Only what == 0 does anything: it redraws the list from the shared data. Any other value
        // goes straight to super.handleMessage.
        public void handleMessage(Message msg)
        {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what)
                {
                case 0:
                    try
                    {
                        listItemAdapter.notifyDataSetChanged();// 数据改变,刷新适配器，刷新UI
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    

	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
			super.onCreate(savedInstanceState);
			Log.d(TAG, "TestFragment-----onCreate");



			
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
	    // attachToRoot is false because the fragment framework adds the returned view to the
	    // container itself.
	    View view = inflater.inflate(R.layout.disease_detail_interview,container,false);
	    
		listView=(ListView) view.findViewById(R.id.listview);
		
        // This order holds because onPostExecute is posted to the main thread and cannot run until
        // onCreateView returns. By then listItemAdapter, which the handler uses, and mPgDialog,
        // which onPostExecute dismisses, both exist.
        showInterview();
		showInterviewListUI();
		
		mPgDialog=new ProgressDialog(getActivity());
		mPgDialog.setMessage("loading...");
		mPgDialog.show();
		return view;
	}
	
	public void showInterview() {
		// The list is shared through Splash and is also the adapter's data source, so clearing it
		// here drops rows left from an earlier load.
		Splash.disease_detail_interview_item.clear();
		String url = Splash.ip+"/AppArticle/getArticleList";
		Map<String,Object> parameters=new HashMap<String, Object>();   
    	// The server filters articles by this cid3 value.
    	parameters.put("cid3",Splash.cid);
    	
		
		new AsyncTask<String,String,String>(){
			protected String doInBackground(String... params) {	
				// Runs the blocking request off the main thread; its string result is handed to
				// onPostExecute.
				return QiuyiAPP.toGetData(url, parameters,"UTF-8");
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);  
				// The dialog is dismissed before parsing, so a malformed response still removes
				// it.
				mPgDialog.dismiss();

				try {
					
					// The expected shape is {"data":{"list":[...]}}. If either key is missing, a
					// JSONException is thrown and caught below, the list stays empty, and no image
					// thread starts.
					JSONObject jo = new JSONObject(result.toString());
					JSONObject jsonObject = jo.getJSONObject("data");
					System.out.println("jsonObject = "+jsonObject);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					System.out.println("jsonArray = "+jsonArray);
					JSONObject jsonObject2;
					for(int i=0;i<jsonArray.length();i++){
						jsonObject2 = (JSONObject)jsonArray.opt(i);
						System.out.println("=======i="+i+",jsonObject2="+jsonObject2);
						
						HashMap<String, Object> map = new HashMap<String, Object>();
                        // Each field is read on its own, so a missing key stores the fallback text
                        // "未知" for that field only and does not drop the whole item.
                        try { map.put("id", jsonObject2.getString("id")); } catch (Exception e) { map.put("id", "未知"); }
                        try { map.put("thumb", jsonObject2.getString("thumb")); } catch (Exception e) { map.put("thumb", "未知"); }
                        try { map.put("title", jsonObject2.getString("title")); } catch (Exception e) { map.put("title", "未知"); }
                        try { map.put("description", jsonObject2.getString("description")); } catch (Exception e) { map.put("description", "未知"); }
                        
                        // The image starts as a drawable resource id and is replaced by a Bitmap
                        // once the thumbnail downloads.
                        map.put("ItemImage", R.drawable.logo_s);// 图像资源的ID
                        
                        Splash.disease_detail_interview_item.add(map);
						index++;
						
					}
					// This first refresh shows titles and descriptions at once, with placeholder
					// images.
					handler.sendEmptyMessage(0);
                    // Downloads run on a separate thread because network access is not allowed on
                    // the main thread. The thread writes each Bitmap into the same map objects the
                    // adapter displays.
                    new Thread()
                    {
                        public void run()
                        {
                            for (int i = 0; i < Splash.disease_detail_interview_item.size(); i++)
                            {
                                // A thumb that is the "未知" fallback, or any other invalid URL,
                                // throws MalformedURLException; that item keeps its placeholder
                                // and the loop moves on.
                                String pic_url = (String) Splash.disease_detail_interview_item.get(i).get("thumb");
                                URL mURL;
                                try
                                {
                                    mURL = new java.net.URL(pic_url);
                                    InputStream mInputStream = mURL.openStream();
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // A sample size of 2 decodes the image at half its width and
                                    // height, so it holds a quarter of the pixels and uses less
                                    // memory.
                                    options.inSampleSize = 2;

                                    Bitmap mBitmap = BitmapFactory.decodeStream(mInputStream, null, options);
                                    // getItem(i) returns the same map as list entry i, so put
                                    // replaces the placeholder in place.
                                    try
                                    {
                                        ((HashMap<String, Object>) listItemAdapter.getItem(i)).put("ItemImage",mBitmap);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                    if (mInputStream != null)
                                        mInputStream.close();

                                }
                                catch (MalformedURLException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }

                                // Refreshes after every fifth image. With 12 items, refreshes are
                                // posted after i = 4 and i = 9.
                                if ((i + 1) % 5 == 0) // 每加载5条图片
                                                // 更新一次页面
                                {

                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    }.start();
                    handler.sendEmptyMessage(1);
                    
                    
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
					
			}
			
		}.execute();  
	}
	
	/**
	 * MyAdapter maps the keys ItemImage, title and description onto the row views picture, title
	 * and description, in that order.
	 */
	public void showInterviewListUI()
	{
        //生成适配器的Item和动态数组对应的元素
        listItemAdapter = new MyAdapter( getActivity(),
                Splash.disease_detail_interview_item,// 数据来源
                R.layout.disease_detail_interview_item,//Item的XML实现
               //动态数组与ImageItem对应的子项
               new String[] {"ItemImage","title","description"},
               //ImageItem的XML文件里面的一个ImageView,两个TextView ID
               new int[] {R.id.picture,R.id.title,R.id.description}
        );
        
        //连接数据源
         listView.setAdapter(listItemAdapter);
         //为ListView的选项注册监听对象
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {
        	 @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position,long id)
          	   {  
         		   // The detail screen reads the chosen article from Splash.eid and
         		   // Splash.disease_detail, so both must be set before startActivity.
         		   Splash.eid = (String) Splash.disease_detail_interview_item.get(position).get("id");
         		   Splash.disease_detail = Splash.disease_detail_interview_item.get(position);
          		   
        	   		Intent intent = new Intent();
        	   		intent.setClass(getActivity(), DiseaseInterviewDetail.class);
        	   		startActivity(intent);
       	  }
        	   
         });
	}
	@Override
	public void onDestroy() {
		// Bitmaps are released before super.onDestroy so that their native memory is freed with
		// the view.
		recycleAdapterBitmap();
		super.onDestroy();
		Log.d(TAG, "TestFragment-----onDestroy");
	}
	
	private void recycleAdapterBitmap() {
        // Keys are copied into an array first, because removing entries while iterating over the
        // key set would break the iteration.
        Object[] objs = MyAdapter.cacheBitmap.keySet().toArray();
        int[] array = new int[objs.length];
        int len = array.length;
        for (int i = 0; i < array.length; i++) {
        // Since len equals objs.length, the index i - len + objs.length reduces to i. Each key is
        // unboxed from an Integer.
        array[i] = (Integer) objs[i - len + objs.length];
         }
        for (int i = 0; i < len; i++) {
         if (MyAdapter.cacheBitmap.containsKey(array[i])) {
         // Each removed entry is dereferenced with get(); a null result means the Bitmap is
         // already gone, and an already recycled Bitmap is skipped.
         Bitmap bm = MyAdapter.cacheBitmap.remove(array[i]).get();
         if (bm != null && !bm.isRecycled()) {
         bm.recycle();
         }
         }
        }
        objs = null;
        array = null;
        // Clears any entries left over so the static cache holds nothing after this fragment is
        // destroyed.
        MyAdapter.cacheBitmap.clear();
       }
}
