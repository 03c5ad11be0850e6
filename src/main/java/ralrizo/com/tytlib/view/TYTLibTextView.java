package ralrizo.com.tytlib.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ralrizo.com.tytlib.model.TYTLibTextModel;
import ralrizo.com.tytlib.utils.TYTLibContants;

public class TYTLibTextView implements TYTLibContants {
    private int charHeight; // chiều cao của ký tự
    private int viewWidth; // chiều rộng dùng để chứa ký tự
    private LinearLayout layoutView; // dùng để chứa các ký tự
    private ArrayList<TYTLibTextModel> charListView; // dùng để dữ các ký tự
    private int textLength; // độ dài ký tự
    private TYTLibTextModel drawableFirst = null; // drawable đầu dãy
    private int drawableScale; // bề rộng ký tự sau khi scale theo chiều ngang
    private int[] drawableList; // danh sách các drawable theo dạng: drawable_id
    private int[] inputViewWidthList; // danh sách các drawable kích thước theo dạng: [drawable_id]=input_view_width
    private int inputTextHeight; // chiều cao chuỗi ký tự đầu vào
    private char[] charList; // danh sách ký tự theo dạng: ['a','b','c']
    private int color;

    public TYTLibTextView(Context context, int[] drawableList, int charHeight, int viewWidth, int inputTextHeight, int[] inputViewWidthList, char[] charList) {
        this.drawableList = drawableList;
        this.charHeight = charHeight;
        this.viewWidth = viewWidth;
        this.layoutView = new LinearLayout(context);
        this.charListView = new ArrayList<>();
        this.color = -1;
        this.inputTextHeight = inputTextHeight;
        this.inputViewWidthList = inputViewWidthList;
        this.charList = charList;
    }

    public void setColorFilter(int color) {
        this.color = color;
    }

    public LinearLayout getLayout() {
        return this.layoutView;
    }

    public void setText(Context context, String textValue) {
        // The running width starts at the leading drawable's width, which is 0 until
        // addDrawableFirst sets it.
        int curScale = this.drawableScale;
        int firstCharIndex = 0; // char đầu tiên của text
        int endCharIndex; // char cuối cùng của text
        ArrayList<Integer> charIndexList = new ArrayList<>();

        // thêm drawable đầu dãy
        if (this.drawableFirst != null) {
            charIndexList.add(0);
        }

        // duyệt mảng ký tự
        for (int i = 0; i < textValue.length(); i++) {
            charIndexList.add(this.getCharIndex(textValue.charAt(i)));
            // Each character is scaled to charHeight while keeping its input aspect ratio, e.g.
            // input width 40, inputTextHeight 80, charHeight 60 gives 40*60/80 = 30.
            curScale += (this.inputViewWidthList[charIndexList.get(charIndexList.size() - 1)] * charHeight) / this.inputTextHeight;

            // kiểm tra độ rộng giới hạn
            if (this.viewWidth < curScale) {
                // The character that pushed the width past viewWidth is dropped, so only
                // characters that fit are shown.
                if (charIndexList.size() > 0) {
                    charIndexList.remove(charIndexList.size() - 1);
                }
                break;
            }
        }

        // ẩn ký tự thừa hoặc tạo thêm ký tự
        if (charIndexList.size() < this.textLength) {
            // Child views beyond the new length are kept but hidden, so they can be reused by a
            // later longer text.
            for (int i = charIndexList.size(); i < this.layoutView.getChildCount(); i++) {
                this.layoutView.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            // Only positions past the existing views get new views, so hidden views are reused,
            // keeping charListView and layoutView children in step.
            for (int i = this.charListView.size(); i < charIndexList.size(); i++) {
                TYTLibTextModel textView = new TYTLibTextModel(context);
                this.charListView.add(textView);
                this.layoutView.addView(textView.getCharView());
            }
        }

        // xử lý
        endCharIndex = charIndexList.size();

        // kiểm tra drawable đầu dãy
        if (this.drawableFirst != null) {
            // Slot 0 holds the leading drawable, which addDrawableFirst draws; the loop starts
            // after it.
            firstCharIndex++;
        }

        // duyệt mảng ký tự
        for (int i = firstCharIndex; i < endCharIndex; i++) {
            this.layoutView.getChildAt(i).setVisibility(View.VISIBLE);

            int scaleWidth = (this.inputViewWidthList[charIndexList.get(i)] * charHeight) / this.inputTextHeight;

            // [LayoutParams]
            LinearLayout.LayoutParams charViewLayoutParams = new LinearLayout.LayoutParams(scaleWidth, charHeight);

            // set data
            this.charListView.get(i).setData(this.drawableList[charIndexList.get(i)], charViewLayoutParams, this.color);
        }

        // update textLength
        this.textLength = charIndexList.size();
    }

    public void addDrawableFirst(Context context, int drawableID, int viewWidth) {
        // Same scaling as for characters: viewWidth*charHeight/inputTextHeight.
        int scaleWidth = (viewWidth * charHeight) / this.inputTextHeight;

        // bề rộng drawable đầu dãy
        this.drawableScale = scaleWidth;

        // tạo drawable đầu dãy
        if (this.drawableFirst == null) {
            this.drawableFirst = new TYTLibTextModel(context);
            // Inserted at index 0 in both the list and the layout so it always comes before the
            // characters and indexes stay aligned.
            this.charListView.add(0, this.drawableFirst);
            this.layoutView.addView(this.drawableFirst.getCharView(), 0);

            // update textLength
            this.textLength++;
        }

        // [LayoutParams]
        LinearLayout.LayoutParams charViewLayoutParams = new LinearLayout.LayoutParams(this.drawableScale, charHeight);

        // set data
        this.drawableFirst.setData(drawableID, charViewLayoutParams, this.color);
    }

    private int getCharIndex(char charValue) {
        // A character not found in charList maps to the last drawable.
        int charIndex = this.drawableList.length - 1;

        // duyệt mảng ký tự
        for (int i = 0; i < this.charList.length; i++) {
            if (charValue == this.charList[i]) {
                charIndex = i;
                break;
            }
        }

        return charIndex;
    }
}
