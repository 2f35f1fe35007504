/*
 * Screen listing frequently asked questions fetched from the server, with entries that lead to a
 * feedback screen and an email dialog. onCreate binds the views, then loadFaqs requests the list.
 * The callback stores the list in questions and posts what 0 or 1 to QuestionHandler on the main
 * looper. QuestionHandler either attaches a new FaqAdapter or hides the list behind a failure tip.
 * FaqAdapter renders each question and turns the first URL in its message into a tappable link.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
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

/**
 * 常见问题界面
 */
@SuppressWarnings("unchecked")
public class PaymentCenterQuestion extends ZeusBaseActivity implements
        View.OnClickListener {
    private LinearLayout titleBar = null;
    private TextView titleText = null;
    private TextView serviceDialText = null;
    private TextView mailText = null;
    private ListView questionList = null;
    private TextView tipText = null;
    /**
     * Set by the request callback and read by the handler when it builds the adapter.
     */
    private List<FAQuestionVo> questions = null;
    private Context context = null;
    private QuestionHandler handler;

    private class QuestionHandler extends Handler {
        public QuestionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code goes to the default Handler handling.
            switch (msg.what) {
                case 0:
                    // A new adapter is built from the questions field each time a success message
                    // arrives.
                    FaqAdapter adapter = new FaqAdapter(context, questions);
                    questionList.setAdapter(adapter);
                    break;
                case 1:
                    // On failure the list is hidden and the tip text takes its place.
                    questionList.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText("数据加载失败!");
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void bindListeners() {
        serviceDialText.setOnClickListener(this);
        mailText.setOnClickListener(this);
    }

    private void loadFaqs() {
        titleText.setText("常见问题");
        AccountFactory.createFactory(context).getFAQuestions(
                new ResponseCallBack() {

                    @Override
                    public void onSuccess(Object data) {
                        // The list is stored before what 0 is posted, so the handler always sees
                        // it; the unchecked cast is what the class-level SuppressWarnings covers.
                        questions = (List<FAQuestionVo>) data;
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFail(Object data) {
                        // The failure data is ignored; the handler shows a fixed load-failed tip.
                        handler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * Holds only the most recent email dialog, since each tap replaces it.
     */
    private EmailLoginDialog mailDialog;

    private void initViews() {
        titleBar = (LinearLayout) findViewById(ResourceUtil
                .getViewId("la_top_title"));
        // The title bar gets its listener here rather than in bindListeners; tapping it closes the
        // screen.
        titleBar.setOnClickListener(this);
        titleText = (TextView) findViewById(ResourceUtil
                .getViewId("tv_top_title"));
        serviceDialText = (TextView) findViewById(ResourceUtil
                .getViewId("tv_dial_service"));
        mailText = (TextView) findViewById(ResourceUtil
                .getViewId("tv_send_mail"));
        questionList = (ListView) findViewById(ResourceUtil
                .getViewId("lv_q_questions"));
        tipText = (TextView) findViewById(ResourceUtil.getViewId("tv_tip"));
    }

    // 处理按钮的点击事件
    @Override
    public void onClick(View v) {
        if (v == titleBar) {
            this.finish();
        }
        // Despite the field's name, tapping this text opens PaymentCenterFeedBack.
        if (v == serviceDialText) {
            Intent intent = new Intent(context, PaymentCenterFeedBack.class);
            startActivity(intent);
        }
        if (v == mailText) {
            // Each tap builds and shows a new dialog using the dialog style resource.
            mailDialog = new EmailLoginDialog(context,
                    ResourceUtil.getStyleId("paycenter_dialogstyle"), 1);
            mailDialog.show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 固定竖屏（Android 8.0 即 API 26 除外）
        if(android.os.Build.VERSION.SDK_INT != 26){
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }
        // context is assigned before loadFaqs, which passes it to AccountFactory; any setup
        // exception is only logged.
        try {
            setContentView(ResourceUtil
                    .getLayoutId("paycenter_activity_question"));
            context = this;
            initViews();
            bindListeners();
            loadFaqs();
            // Binding to the main looper makes the adapter and visibility changes run on the UI
            // thread.
            handler = new QuestionHandler(context.getMainLooper());
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentCenterAboutUs", e);
        }
    }

    /**
     * Row adapter for the FAQ list. Each row shows a tip, a title and a message, and the message's
     * first URL becomes a colored link.
     */
    class FaqAdapter extends BaseAdapter {

        private Context context;
        private List<FAQuestionVo> questions;
        private LayoutInflater inflater;
        /**
         * Holds the link found in the most recently built row; each getView that finds a link
         * overwrites it.
         */
        String lastLink = "";

        public FaqAdapter(Context context, List<FAQuestionVo> questions) {
            this.context = context;
            this.questions = questions;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // 所有的单元项可点击么? 否
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // 点击具体到某个单元项 否
            return false;
        }

        @Override
        public int getCount() {
            // questions is non-null here, because an adapter is only built after onSuccess has
            // stored the list.
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and does not use convertView.
            View layout = inflater.inflate(
                    ResourceUtil.getLayoutId("paycenter_question_item"), null);
            TextView tip = (TextView) layout.findViewById(ResourceUtil
                    .getViewId("tv_q_tip"));
            EditText titleText = (EditText) layout.findViewById(ResourceUtil
                    .getViewId("tv_q_title"));
            TextView msgText = (TextView) layout.findViewById(ResourceUtil
                    .getViewId("tv_q_msg"));
            String msg = questions.get(position).getQuestionMsg();
            Pattern pat = Pattern.compile("[a-zA-z]+://[a-zA-z./]*");
            Matcher mat = pat.matcher(msg);
            // Only the first match is used; any later links stay plain text.
            boolean rs = mat.find();
            SpannableString ssMsg = new SpannableString(msg);
            Spanned spanned = null;
            if (rs) {
                // begin and end are offsets into the original message, before any markup is
                // inserted.
                int begin = mat.start();
                int end = mat.end();
                int green = context.getResources().getColor(
                        ResourceUtil.getColorId("paycenter_green"));
                lastLink = msg.substring(begin, end);
                // Wrapping the link in font and anchor tags lets Html.fromHtml render it green and
                // linked.
                String conLink = "<font color=\"#99cc33\"><a href=\"" + lastLink + "\">" + lastLink + "</a></font>";
                // replace changes every occurrence of the link text, not just the one that was
                // matched.
                msg = msg.replace(lastLink, conLink);
                ssMsg = new SpannableString(msg);
                ssMsg.setSpan(
                        new ForegroundColorSpan(green), begin,
                        end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // fromHtml parses the inserted tags into styled text that carries the link.
                spanned = Html.fromHtml(ssMsg.toString());
            }

            tip.setText(questions.get(position).getQuestionTip());
            titleText.setText(questions.get(position).getQuestionTitle());
            // Rows without a link get the raw message; rows with one get the parsed HTML.
            if (spanned != null) {
                msgText.setText(spanned);
            } else {
                msgText.setText(msg);
            }
            // LinkMovementMethod makes the anchor tappable inside the TextView.
            msgText.setMovementMethod(LinkMovementMethod.getInstance());
            return layout;
        }

    }
}
