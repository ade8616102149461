/*
 * A vertical LinearLayout that inflates the network_error layout into itself and exposes its
 * message text and retry button. Callers fill both through setUp. show and hide switch between
 * VISIBLE and INVISIBLE, so a hidden view keeps its space in the layout.
 */
package com.galdatro.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NetworkErrorView extends LinearLayout {

    private Context mContext;

    TextView errorMessageTextView;
    Button retryButton;

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;

        // Inflating with this view as the root attaches the children directly, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.network_error, this);
        this.errorMessageTextView = findViewById(R.id.network_error_message);
        this.retryButton = findViewById(R.id.network_error_retry_button);
    }

    /**
     * Replaces any earlier retry listener; must follow construction, since both views are looked
     * up in init.
     */
    public void setUp(String errorMessage, OnClickListener retryClickListener) {
        this.errorMessageTextView.setText(errorMessage);
        this.retryButton.setOnClickListener(retryClickListener);
    }

    private void setVisible(Boolean visible) {
        this.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }
}
