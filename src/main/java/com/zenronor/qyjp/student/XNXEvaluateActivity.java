/*
 * Shows one order for the student to rate, or the rating already given. onCreate reads the order
 * from the intent and fills in the header. An order whose StuPjState is "1" gets locked inputs,
 * and XNXEvaluateOrderNetManager fetches the stored scores for showEvaluation. Any other order
 * wires the confirm button to confirmEvaluate, which sends the four scores and the text, then
 * closes the screen on success.
 */
package com.zenronor.qyjp.student;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenronor.qyjp.Model.Mine.Public.XNXCheckBookingModel.XNXCheckBookingRowBean;
import com.zenronor.qyjp.Model.Mine.Student.XNXEvaluateOrderModel;
import com.zenronor.qyjp.NetManager.XNXEvaluateOrderNetManager;
import com.zenronor.qyjp.R;

/**
 * The student's evaluation of one order: four ratings (quality, attitude, standard, honesty) and a
 * comment. An order already evaluated (StuPjState "1") shows the stored evaluation read-only.
 */
public class XNXEvaluateActivity extends Activity {

    /**
     * Indexes 0 to 3 hold quality, attitude, standard and honesty; showEvaluation and
     * confirmEvaluate both rely on this order.
     */
    private RatingBar[] mRatingBars;
    private EditText mEvaluateText;
    private XNXCheckBookingRowBean mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnxevaluate);

        // The order is required, because every later step dereferences mOrder.
        mOrder = getIntent().getParcelableExtra("com.gdgyjp.qyjp.orderinfo");
        mRatingBars = new RatingBar[]{(RatingBar) findViewById(R.id.ratingBar1),
                (RatingBar) findViewById(R.id.ratingBar2), (RatingBar) findViewById(R.id.ratingBar3),
                (RatingBar) findViewById(R.id.ratingBar4)};
        mEvaluateText = (EditText) findViewById(R.id.evaluate_text);
        TextView tips = (TextView) findViewById(R.id.tv_evaluate_tips_text);
        // Only EndTime from index 10 on is shown. For a "yyyy-MM-dd HH:mm" value this leaves "
        // HH:mm", so the date is not repeated.
        tips.setText(mOrder.CoachName + "  " + mOrder.BeginTime + " -" + mOrder.EndTime.substring(10));
        Button confirm = (Button) findViewById(R.id.confirm_evaluate_btn);

        if ("1".equals(mOrder.StuPjState)) {
            confirm.setVisibility(View.GONE);
            mEvaluateText.setEnabled(false);
            for (RatingBar bar : mRatingBars) {
                // Indicator mode makes the bars display-only.
                bar.setIsIndicator(true);
            }
            XNXEvaluateOrderNetManager.getEvaluateInfo(this, mOrder.OrderNo,
                    new XNXEvaluateOrderNetManager.OngetEvaluateInfoBlock() {
                        @Override
                        public void OnGetEvaluateSucess(XNXEvaluateOrderModel model) {
                            showEvaluation(model);
                        }
                    });
        } else {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmEvaluate();
                }
            });
        }
    }

    private void showEvaluation(XNXEvaluateOrderModel model) {
        String[] scores = {model.Quality, model.Attitude, model.Standard, model.Honest};
        for (int i = 0; i < scores.length; i++) {
            // A null or empty score leaves that bar at its default. "4" becomes 4.0 stars, and a
            // non-numeric string would throw NumberFormatException.
            if (scores[i] != null && !scores[i].isEmpty()) {
                mRatingBars[i].setRating(Float.parseFloat(scores[i]));
            }
        }
        mEvaluateText.setText(model.Content == null ? "" : model.Content);
    }

    private void confirmEvaluate() {
        // Ratings are cast to int, so a half star is dropped (3.5 is sent as 3).
        XNXEvaluateOrderNetManager.confirmEvaluate(this, mOrder.OrderNo,
                (int) mRatingBars[0].getRating(), (int) mRatingBars[1].getRating(),
                (int) mRatingBars[2].getRating(), (int) mRatingBars[3].getRating(),
                mEvaluateText.getText().toString(), new XNXEvaluateOrderNetManager.OnConfirmEvaluateBlock() {
                    @Override
                    public void OnConfirmSuccess(boolean success) {
                        if (success) {
                            // On failure the screen stays open, so the student can try again.
                            finish();
                        }
                    }
                });
    }
}
