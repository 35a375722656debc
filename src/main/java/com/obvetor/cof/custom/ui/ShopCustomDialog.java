/*
 * Builds a dialog in code with no window title: the Builder collects a title, a message and two
 * button texts with their listeners, and create stacks the title, the message and a row of two
 * buttons in a white vertical layout. A null title or button text hides that view rather than
 * showing it empty. A button click passes the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to its
 * listener, and this class never dismisses the dialog, so the listener must do so.
 */
package com.obvetor.cof.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题（可无）、内容和两个按钮，由Builder在代码中搭建
 */
public class ShopCustomDialog extends Dialog {

	public ShopCustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public ShopCustomDialog create() {
			final ShopCustomDialog dialog = new ShopCustomDialog(context);
			// requestWindowFeature has to come before setContentView, which is called at the end.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			int pad = dp(16);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			layout.setPadding(pad, pad, pad, pad);

			TextView titleView = new TextView(context);
			titleView.setTextSize(18);
			titleView.setTextColor(Color.BLACK);
			titleView.setGravity(Gravity.CENTER);
			// A hidden title takes no space, so the message moves to the top.
			if (title == null) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
			layout.addView(titleView);

			TextView messageView = new TextView(context);
			messageView.setTextSize(16);
			messageView.setTextColor(Color.DKGRAY);
			messageView.setPadding(0, pad, 0, pad);
			messageView.setText(message);
			layout.addView(messageView);

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.addView(button(dialog, positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE));
			buttons.addView(button(dialog, negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE));
			layout.addView(buttons);

			dialog.setContentView(layout);
			return dialog;
		}

		private Button button(final ShopCustomDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(context);
			// Width 0 with weight 1 splits the row evenly between the buttons; when one is gone,
			// the other fills the row.
			button.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			if (text == null) {
				button.setVisibility(View.GONE);
			} else {
				button.setText(text);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// which tells a shared listener whether the positive or the negative button
					// was pressed.
					listener.onClick(dialog, which);
				}
			});
			return button;
		}

		private int dp(int value) {
			// Converts dp to px with rounding: at density 2.0, 16 dp gives 32.5, cut to 32; at
			// density 1.5 it gives 24.5, cut to 24.
			return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
