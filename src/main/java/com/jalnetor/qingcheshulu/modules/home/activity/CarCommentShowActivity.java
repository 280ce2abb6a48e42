/*
 * Shows the car comment list. initCommentData reads two stored Comment beans from PreferHelper and
 * merges their first and last lists into one new Comment, putting in a default entry where nothing
 * is stored. It then hands that Comment to CarCommentShowAdapter to fill the ListView.
 * loadCommentData runs a separate xUtils GET with a one-minute cache and toasts the raw response
 * when the request ends without error.
 */
package com.jalnetor.qingcheshulu.modules.home.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.CarComment;
import com.jalnetor.qingcheshulu.beans.Comment;
import com.jalnetor.qingcheshulu.modules.home.adapter.CarCommentShowAdapter;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.PreferHelper;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_car_comment_show)
public class CarCommentShowActivity extends BaseActivity {


    @ViewInject(R.id.common_title_back_imv)
    protected ImageView mback;

    @ViewInject(R.id.all_comment_lv)
    private ListView all_comment_lv;

    private CarCommentShowAdapter mCarCommentShowAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set in onCreate after super.onCreate, and the comment data is loaded right
        // after it, so the ListView is filled before the screen is first drawn.
        setCommonTitle(getString(R.string.title_activity_car_comment));
        initCommentData();
    }


    private void initCommentData() {
        // Both stored beans are read by key and cast to Comment, and either may be null if nothing
        // is stored under its key.
        Comment mCommentFirst = (Comment) PreferHelper.getInstance().getBean("key_comment_first");
        Comment mCommentLast = (Comment) PreferHelper.getInstance().getBean("key_comment_last");

        // The adapter gets this new Comment. The stored lists are only added into its lists and
        // are not handed over directly.
        Comment mComment = new Comment();

        // A stored first list is used only when it is non-null and non-empty. In every other case
        // one default entry is built below.
        if (mCommentFirst != null && mCommentFirst.getFirstComment() != null&&mCommentFirst.getFirstComment().size()>0) {
            mComment.getFirstComment().addAll(mCommentFirst.getFirstComment());
        } else {

            mComment.setId(1);
            CarComment mFComment = new CarComment();
            mFComment.setTagSlect(1);
            // This relies on the new CarComment's tag list having an element at index 1, which
            // matches the tag index set on the line above.
            mFComment.getmListTag().get(1).selected = true;
            mFComment.setType(2);
            mFComment.setComment("还好，可以开");
            mComment.getFirstComment().add(mFComment);
        }

        if (mCommentLast != null && mCommentLast.getLatsComment() != null&&mCommentLast.getLatsComment().size()>0) {
            mComment.getLatsComment().addAll(mCommentLast.getLatsComment());
        } else {
            // With no stored last list, the last section repeats the first list's entries, which
            // may be the single default entry.
            mComment.getLatsComment().addAll(mComment.getFirstComment());
        }


        // The adapter is built only after both lists are filled, so it never sees a half-built
        // Comment.
        mCarCommentShowAdapter = new CarCommentShowAdapter(this, mComment);
        all_comment_lv.setAdapter(mCarCommentShowAdapter);

    }


    private void loadCommentData() {
        RequestParams params = new RequestParams();
        // 1000 * 60L is 60,000 ms, so a cached response older than one minute is not offered to
        // onCache.
        params.setCacheMaxAge(1000 * 60L);
        x.http().get(params,
                new Callback.CacheCallback<String>() {

                    private boolean hasError = false;
                    private String result = null;

                    @Override
                    public boolean onCache(String result) {
                        // Returning false keeps xUtils from trusting the cache, so the network
                        // request still runs. The cached text stays here as the fallback result.
                        this.result = result;
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        // A null network result leaves any cached text in place.
                        if (result != null) {
                            this.result = result;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        hasError = true;
                        Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            httpEx.getCode();
                            httpEx.getMessage();
                            httpEx.getResult();
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                        // onFinished runs after either success or error, so hasError is what
                        // decides whether the result is shown.
                        if (!hasError && result != null) {
                            // 成功获取数据
                            Toast.makeText(x.app(), result, Toast.LENGTH_LONG).show();
                        }
                    }

                });
    }
}
