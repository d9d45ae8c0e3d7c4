/*
 * Shows the user's 错题本 record list in a pull-to-refresh list, fetched page by page with signed GET
 * requests. The first load and each pull refresh start over from offset 0. Coming to rest at the
 * bottom of the list requests the next page of ten while isMoreContent is true. Each response is
 * parsed into WrongTopic objects and handed to the CommonAdapter, and non-zero statuses go to
 * BaseActivity's status handlers. Tapping a row opens the book's detail page, the email change
 * screen, or both, depending on flags on that row.
 */
package com.talsania.cuotiben.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.adapters.commentAdapter.CommonAdapter;
import com.talsania.cuotiben.adapters.commentAdapter.MyViewHolder;
import com.talsania.cuotiben.app.Constans;
import com.talsania.cuotiben.entity.WrongTopic;
import com.talsania.cuotiben.net.Urls;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.tools.HMAC;
import com.obbelix.utils.LogUtils;
import com.talsania.cuotiben.tools.MapSort;
import com.talsania.cuotiben.tools.ParamtersQueryString;
import com.obbelix.utils.ToastUtils;
import okhttp.OkHttpUtils;
import okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity {
    private PullToRefreshListView mListView;
    /**
     * Set by onScroll when the last item is visible and read when scrolling stops, so loading more
     * needs the list to come to rest at its end.
     */
    private boolean isBottom;
    private static final int limit = 10;
    /**
     * Static, so its value is shared by all instances and carries over from one opening of this
     * screen to the next; an empty page sets it false and a non-empty one sets it true.
     */
    private static boolean isMoreContent = true;//默认有更多内容

    private CommonAdapter<WrongTopic> adapter;

    private List<WrongTopic> datas = new ArrayList<>();
    /**
     * Offset of the last page requested; load-more advances it by limit before each request and a
     * full load resets it to 0.
     */
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        initViews();

        loadDatas(false);

        adapter = new CommonAdapter<WrongTopic>(this, datas, R.layout.info_item) {
            @Override
            public void convert(MyViewHolder holder, WrongTopic wrongTopic) {
                holder.setText(R.id.info_item_tv_time,wrongTopic.getTimeMsg());


                TextView msg = (TextView) holder.getView(R.id.info_item_tv_msg);
                msg.setText(wrongTopic.getStatusMsg());

                // Status 1 or 7 colors the message blue (43,156,255), 2 or 8 red-orange
                // (255,85,51), and anything else gray (92,97,102).
                if (wrongTopic.getStatus() == 1 || wrongTopic.getStatus() == 7) {
                    msg.setTextColor(Color.argb(255,43,156,255));
                }else if (wrongTopic.getStatus() == 2 || wrongTopic.getStatus() == 8){
                    msg.setTextColor(Color.argb(255,255,85,51));
                }else{
                    msg.setTextColor(Color.argb(255,92,97,102));
                }
            }
        };


        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e("position-->"+position);

                // The pull-to-refresh list counts its header row in position, so the data index is
                // position - 1; e.g. the first row arrives as 1 and maps to index 0.
                WrongTopic mTopic = adapter.getmDatas().get(position - 1);
                int bookId = mTopic.getBookId();

                // The two flags are checked independently, so a row with both set starts both
                // screens, each with the book id.
                if (mTopic.isShowMore()) {
                    Intent i = new Intent(InfoActivity.this, DetailsWebActivity.class);
                    i.putExtra(Constans.DETAIL_BOOKID,bookId);
                    startActivity(i);
                }

                if (mTopic.isModifyEmail()){
                    Intent i = new Intent(InfoActivity.this, ModifyEmailActivity.class);
                    i.putExtra(Constans.DETAIL_BOOKID,bookId);
                    startActivity(i);
                }
            }

        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only once scrolling stops at the bottom; with isMoreContent false the
                // user gets a notice instead of a request.
                if (isBottom && scrollState == SCROLL_STATE_IDLE) {
                    if (isMoreContent) {
                        ToastUtils.showCenter("正在为你拼命加载更多信息");
                        //加载数据
                        loadDatas(true);
                    } else {
                        ToastUtils.showCenter("没有数据了");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadDatas(false);
            }
        });
    }

    /**
     * 分页加载,获得消息列表
     * @param isAddMore
     */
    private void loadDatas(final boolean isAddMore) {
        // Parameters go into a TreeMap, then MapSort reorders them before they become the query
        // string that gets signed.
        String token = UserCentreManager.getToken();
        LogUtils.e("token-->"+token);
        Map<String, String> params = new TreeMap<>();
        // Load-more raises offset first, so the first extra page asks for offset 10 and limit 10,
        // the next for offset 20; a full load resets offset to 0 and sends neither field.
        if (isAddMore) {
            params.put("offset", "" + (offset += limit));
            params.put("limit", "" + limit);
        } else {
            offset = 0;
        }
        params.put("token", token);
        params.put("unixTime", System.currentTimeMillis() + "");
        params.put("version", "1000000");
        params.put("device", "android");

        // The signed string depends on the order set here, so changing it changes the signature.
        params = MapSort.sortMapByKeyDesc(params);

        String paraStr = ParamtersQueryString.buildQueryString(params);
        String signature = HMAC.encryptHMAC(paraStr,"YOUR_SIGNATURE_KEY");
        // The signature is added after signing, so it is not itself part of the signed string.
        params.put("signature", signature);

        OkHttpUtils.get().url(Urls.findBook()).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showCenter("网络异常");
                // The refreshing state is ended on both error and success so the pull indicator
                // does not stay on screen.
                if (mListView.isRefreshing()){
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtils.e("response-->"+response);

                if (mListView.isRefreshing()){
                    mListView.onRefreshComplete();
                }

                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if (status == 0) {
                        JSONArray responseArray = object.getJSONArray("response");
                        ///反过来解析
                        TypeToken<ArrayList<WrongTopic>> typeToken = new TypeToken<ArrayList<WrongTopic>>()
                        {
                        };
                        Gson gson = new Gson();
                        List<WrongTopic> topics = gson.fromJson(responseArray.toString(), typeToken.getType());
                        // An empty page only clears isMoreContent; the adapter's rows are left as
                        // they were.
                        if (topics.size() == 0) {
                            isMoreContent = false;
                        } else {
                            isMoreContent = true;
                            // The adapter receives the isAddMore flag along with the page.
                            adapter.updata(topics, isAddMore);
                        }
                    } else {
                        String msg = object.optString("msg");
                        // A status with no msg text falls back to the mapped message through
                        // handleStatus; otherwise the server's own text is shown.
                        if (TextUtils.isEmpty(msg)){
                            handleStatus(status);
                        }else{
                            handleStatusWithMsg(status,msg);
                        }
                    }
                } catch (JSONException | JsonParseException e) {
                    // Malformed JSON, or a response Gson cannot map to WrongTopic, ends in a
                    // generic toast.
                    e.printStackTrace();
                    ToastUtils.showCenter("服务异常");
                }
            }
        });
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.bar_tv_title);
        title.setText("错题本记录");

        mListView = (PullToRefreshListView) findViewById(R.id.info_lv);
        findViewById(R.id.bar_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes directly instead of going through wantClose.
                InfoActivity.this.finish();
            }
        });
    }
}
