/*
 * Draws a vertical index of 28 labels, "+", A to Z and "#", each in an equal slice of the view's
 * height, and turns touches on it into label selections. dispatchTouchEvent maps the touch height
 * to a slot, stores it in choose, notifies the listener and an optional TextView, and calls
 * invalidate so onDraw highlights that slot. Releasing the finger calls backUpScene, which clears
 * choose and hides the TextView.
 */
package com.drasalor.tdwt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drasalor.tdwt.R;

public class SideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 显示的字母
    public static String[] indexLetters = {"+", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"};
    // 选中
    private int choose = -1;
    private Paint paint = new Paint();

    private TextView mTextDialog;

    /**
     * 为SideBar设置显示字母的TextView
     *
     * @param mTextDialog 显示当前字母的TextView
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division: with a height of 1000 each slot is 35 px, so 20 px at the bottom stay
        // empty.
        int singleHeight = height / indexLetters.length;// 获取每一个字母的高度

        // Font size scales with the share of the screen the view covers: on a 1920 px screen a 960
        // px view gives per 0.5 in the up-to-1920 band, so labels are 60 × 0.5 = 30 px.
        final float scale =  this.getResources().getDisplayMetrics().heightPixels;
        float per = (float)height/scale;

        for (int i = 0; i < indexLetters.length; i++) {
            paint.setColor(Color.parseColor("#333333"));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            // 按屏幕高度设置字母的字体大小
            if (scale <= 320){
                paint.setTextSize(10 * per);
            }else if (scale <= 800){
                paint.setTextSize(25 * per);
            }else if (scale <= 1080) {
                paint.setTextSize(35 * per);
            }else if (scale <= 1280) {
                paint.setTextSize(40 * per);
            }else if (scale <= 1600) {
                paint.setTextSize(50 * per);
            }else if (scale <= 1920) {
                paint.setTextSize(60 * per);
            }else {
                paint.setTextSize(70 * per);
            }

            // 选中的状态
            if (i == choose) {
                paint.setColor(getResources().getColor(
                        R.color.colorPrimaryTransparent30));
                paint.setFakeBoldText(true);
            }

            // Centres each label horizontally and puts its baseline at the bottom of slot i, so
            // label 0 sits on y = singleHeight.
            float xPos = width / 2 - paint.measureText(indexLetters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;

            canvas.drawText(indexLetters[i], xPos, yPos, paint);
            // reset clears the highlight color and fake bold so they do not carry to the next
            // label, which is why color, typeface and antialiasing are set again on each pass.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Maps the touch height to a slot by proportion, then clamps it: with height 1400, y = 130
        // gives (int) 2.6 = 2, label B; a drag above or below the view selects the first or last
        // label.
        int c = (int) (y / getHeight() * indexLetters.length);
        if (c >= indexLetters.length) {
            c = indexLetters.length - 1;
        } else if (c < 0) {
            c = 0;
        }
        // Every action other than ACTION_UP counts as selecting, and updates happen only when the
        // slot changes, so a drag within one slot reports it once.
        switch (action) {
            case MotionEvent.ACTION_UP:
                backUpScene();
                break;
            default:
                if (oldChoose != c) {
                    if (c >= 0 && c < indexLetters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(indexLetters[c]);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(indexLetters[c]);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }
                        choose = c;
                        invalidate(); // 刷新View
                    }
                }
                break;
        }
        // Returning true consumes the gesture, so the following move and up events keep arriving
        // here.
        return true;
    }

    /**
     * 向外公开的方法
     * 部分控件恢复原来的样子
     */
    public void backUpScene() {
        // Resetting choose to -1 lets the next touch on the same label report it again.
        choose = -1;
        invalidate();
        if (mTextDialog != null) {
            mTextDialog.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 向外公开的方法
     *
     */

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 接口
     *
     */
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

}
