package com.dorvevel.dwuliu.dialog.password;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * 格子密码输入框（支付密码）：一排 6 个格子，每输入一位填一个格子，默认显示圆点。
 * 本身是一个输入框，输入内容就是密码（PasswordView 的各方法都在这里）；每次变化回调 onChanged，输满 6 位时再回调 onMaxLength。
 */
public class GridPasswordView extends EditText implements PasswordView {

	/** 密码变化的监听 */
	public interface OnPasswordChangedListener {
		/** 每输入或删除一位时回调，参数为当前密码 */
		void onChanged(String psw);

		/** 输满位数时回调 */
		void onMaxLength(String psw);
	}

	private static final int PASSWORD_LENGTH = 6;

	private OnPasswordChangedListener listener;
	private boolean passwordVisible = false;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public GridPasswordView(Context context) {
		super(context);
		init();
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		setPasswordType(PasswordType.NUMBER);
		setSingleLine(true);
		setCursorVisible(false);
		setLongClickable(false);
		setBackgroundDrawable(null);
		setMinHeight((int) (44 * density));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(density);
		borderPaint.setColor(Color.parseColor("#BDBDBD"));
		dotPaint.setColor(Color.BLACK);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics()));
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				if (listener != null) {
					listener.onChanged(psw);
					if (psw.length() == PASSWORD_LENGTH) {
						listener.onMaxLength(psw);
					}
				}
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = borderPaint.getStrokeWidth();
		float width = getWidth() - stroke;
		float height = getHeight() - stroke;
		float cell = width / PASSWORD_LENGTH;
		rect.set(stroke / 2, stroke / 2, stroke / 2 + width, stroke / 2 + height);
		canvas.drawRect(rect, borderPaint);
		for (int i = 1; i < PASSWORD_LENGTH; i++) {
			float x = stroke / 2 + cell * i;
			canvas.drawLine(x, rect.top, x, rect.bottom, borderPaint);
		}
		String psw = getPassWord();
		float centerY = rect.centerY();
		for (int i = 0; i < psw.length(); i++) {
			float centerX = stroke / 2 + cell * i + cell / 2;
			if (passwordVisible) {
				Paint.FontMetrics fm = textPaint.getFontMetrics();
				canvas.drawText(String.valueOf(psw.charAt(i)), centerX,
						centerY - (fm.ascent + fm.descent) / 2, textPaint);
			} else {
				canvas.drawCircle(centerX, centerY, Math.min(cell, height) / 8, dotPaint);
			}
		}
	}

	public void clearPassword() {
		setText("");
	}

	public String getPassWord() {
		return getText().toString();
	}

	public void setPassword(String psw) {
		if (psw == null) {
			psw = "";
		}
		if (psw.length() > PASSWORD_LENGTH) {
			psw = psw.substring(0, PASSWORD_LENGTH);
		}
		setText(psw);
		setSelection(psw.length());
	}

	public void setPasswordVisibility(boolean visible) {
		passwordVisible = visible;
		invalidate();
	}

	public void togglePasswordVisibility() {
		setPasswordVisibility(!passwordVisible);
	}

	public void setPasswordType(PasswordType t) {
		switch (t) {
		case TEXT:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case TEXTVISIBLE:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case TEXTWEB:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			break;
		case NUMBER:
		default:
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		}
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}
}
