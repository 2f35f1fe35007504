/*
 * Shows frequently asked questions fetched through AccountFactory, with a link to the feedback
 * screen and an email dialog. onCreate reads the isFinish extra, builds the views, registers click
 * handling and starts the FAQ request, then creates ResultHandler on the main looper. The request
 * callback stores the list in questions and posts what 0, or posts 1 on failure. The handler then
 * either attaches a QuestionAdapter or hides the list and shows a failure tip. QuestionAdapter
 * turns the first URL-like text of each answer into a clickable link.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.EmailLoginDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.vo.FAQuestionVo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentCenterFinish extends ZeusBaseActivity implements View.OnClickListener {

    public LinearLayout titleLayout;
    public TextView titleText;
    public TextView dialServiceText;
    public TextView mailText;
    public ListView questionList;
    public Context context;
    public ResultHandler handler;
    public List<FAQuestionVo> questions;
    public TextView tipText;
    public EmailLoginDialog mailDialog;
    public Bundle extras = null;
    /**
     * Holds "-1" until onCreate reads the isFinish extra; an empty value or "1" makes onCreate
     * call finish.
     */
    public String finishFlag = "-1";

    public final void setListeners() {
        dialServiceText.setOnClickListener(this);
        mailText.setOnClickListener(this);
    }

    /**
     * The callback assigns questions before posting what 0, so the list is already set when the
     * handler builds the adapter.
     */
    public final void loadFaq() {
        titleText.setText("常见问题");

        AccountFactory.createFactory(context).getFAQuestions(new ResponseCallBack() {

            @Override
            public void onSuccess(Object obj) {
                PaymentCenterFinish.this.questions = (List<FAQuestionVo>) obj;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFail(Object obj) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    public final void initViews() {
        titleLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("la_top_title"));
        titleLayout.setOnClickListener(this);

        titleText = (TextView) findViewById(ResourceUtil.getViewId("tv_top_title"));

        dialServiceText = (TextView) findViewById(ResourceUtil.getViewId("tv_dial_service"));
        mailText = (TextView) findViewById(ResourceUtil.getViewId("tv_send_mail"));
        questionList = (ListView) findViewById(ResourceUtil.getViewId("lv_q_questions"));
        tipText = (TextView) findViewById(ResourceUtil.getViewId("tv_tip"));
    }

    /**
     * Runs on the looper passed in, which onCreate gives as the main looper, so adapter and
     * visibility changes run on the UI thread.
     */
    public class ResultHandler extends Handler {

        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    QuestionAdapter adapter = new QuestionAdapter(context, questions);
                    questionList.setAdapter(adapter);
                    break;
                case 1:
                    // On failure the list is hidden and the tip is shown in its place.
                    questionList.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText("数据加载失败!");
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Not an else branch, but the checks below cannot match the title bar, so a title tap only
        // finishes.
        if (v == titleLayout) {
            finish();
        }

        if (v == dialServiceText) {
            // 进入意见框提交页面
            Intent intent = new Intent(this, PaymentCenterFeedBack.class);
            startActivity(intent);

        } else if (v == mailText) {
            // A new dialog is created and shown on each tap; the field keeps the latest one.
            mailDialog = new EmailLoginDialog(context, ResourceUtil.getStyleId("paycenter_dialogstyle"), 1);
            mailDialog.show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            extras = this.getIntent().getExtras();
            // getString needs extras to be present; any exception in this block goes to the catch
            // below, which logs it and skips the remaining setup.
            finishFlag = extras.getString("isFinish");
            if (TextUtils.isEmpty(finishFlag) || finishFlag.equals("1")) {
                // finish only marks the activity to close; execution continues and the screen is
                // still set up.
                finish();
            }
            this.setContentView(ResourceUtil.getLayoutId("paycenter_activity_question"));
            context = this;
            initViews();
            setListeners();
            loadFaq();
            handler = new ResultHandler(context.getMainLooper());
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentCenterAboutUs", e);
        }
    }

    public class QuestionAdapter extends BaseAdapter {

        public Context context;
        public List<FAQuestionVo> questions;
        public LayoutInflater inflater;

        public QuestionAdapter(Context context, List<FAQuestionVo> questions) {
            this.context = context;
            this.questions = questions;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        /**
         * Holds the link found by the most recent getView call; each row overwrites it.
         */
        public String link = "";

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = inflater.inflate(ResourceUtil.getLayoutId("paycenter_question_item"), null);

            TextView tipText = (TextView) itemView.findViewById(ResourceUtil.getViewId("tv_q_tip"));
            EditText tilteText = (EditText) itemView.findViewById(ResourceUtil.getViewId("tv_q_title"));
            TextView msgText = (TextView) itemView.findViewById(ResourceUtil.getViewId("tv_q_msg"));

            SpannableString ss = null;
            String qm = questions.get(position).getQuestionMsg();
            Pattern p = Pattern.compile("[a-zA-z]+://[a-zA-z./]*");
            Matcher m = p.matcher(qm);
            if (m.find()) {
                int start = m.start();
                int end = m.end();

                int color = context.getResources().getColor(ResourceUtil.getColorId("paycenter_green"));
                link = qm.substring(start, end);

                // The link is wrapped in an anchor inside a green font tag, and replace swaps
                // every occurrence of it in the answer, not only the first.
                String format = "<font color=\"#99cc33\"><a href=\"" + link + "\">" + link + "</a></font>";
                qm = qm.replace(link, format);
                ss = new SpannableString(qm);
                ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tipText.setText(questions.get(position).getQuestionTip());
            tilteText.setText(questions.get(position).getQuestionTitle());

            if (ss != null) {
                // Html.fromHtml parses the tagged text, so the anchor becomes a clickable span and
                // the font tag sets its color; answers with no match are shown as plain text.
                msgText.setText(Html.fromHtml(ss.toString()));
            } else {
                msgText.setText(qm);
            }

            // LinkMovementMethod lets taps on link spans open them even though the rows themselves
            // are disabled below.
            msgText.setMovementMethod(LinkMovementMethod.getInstance());

            return itemView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows cannot be selected as list items; only links inside the text react to taps.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

    }

}
