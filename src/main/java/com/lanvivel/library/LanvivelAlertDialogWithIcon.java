package com.lanvivel.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Subclasses supply the items and the click handling. The builder is fully configured in the
 * constructor.
 */
abstract public class LanvivelAlertDialogWithIcon {

    // 아이템
    public class DadwiItem {
        public String text = null;
        /**
         * Drawable resource id shown left of the text. 0 shows no icon.
         */
        public int icon = 0;
        public DadwiItem(String t, int i) {
            text = t;
            icon = i;
        }
    }
    /**
     * Called from the superclass constructor, before subclass field initializers run, so it must
     * not rely on subclass instance fields.
     */
    abstract public DadwiItem[] buildItemList();

    // 아이템 클릭
    abstract public void processOnClick(DialogInterface dialog, int which, DadwiItem[] dadwiItems);

    // 클래스 상수
    private final String TAG = "DwAlertDialogWithIcon";

    // 멤버 변수
    private DadwiItem[] mItemList = null;
    private AlertDialog.Builder mAlertBuilder = null;

    // 생성자
    public LanvivelAlertDialogWithIcon(
        final Context context,  // dp 체크용
        AlertDialog.Builder alertBuilder,   // null 이면 새 AlertDialog.Builder 생성
        int titleId
        ) {

        // DadwiItems 생성
        mItemList = buildItemList();

        // 빌더
        mAlertBuilder = (alertBuilder == null) ? new AlertDialog.Builder(context) : alertBuilder;
        mAlertBuilder.setTitle(titleId);

        // 리스트와 여기서 구현한 어탭터를 연결...
        //    - 리스트는 DadwiItem 를 beans 로 처리
        //    - processOnClick 를 호출한다
        mAlertBuilder.setAdapter(
            getAdapter(context),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is an index into mItemList, because the adapter is built from the same
                    // array.
                    processOnClick(dialog, which, mItemList);
                }
            }
        );
    }

    // 어댑터 구현
    private ListAdapter getAdapter(final Context context) {

        // getView is overridden so the row shows text plus icon rather than DadwiItem.toString().
        ListAdapter result = new ArrayAdapter<DadwiItem>(
            context,
            android.R.layout.select_dialog_item,
            android.R.id.text1,
            mItemList
        ) {

            public View getView(
                int position,
                View convertView,
                ViewGroup parent
            ) {

                // android.R.layout.select_dialog_item 를 사용해서 뷰(?)를 얻어야 되는듯...
                // -- 이곳이 말 그대로... 오버라이딩 함수
                View view = super.getView(position, convertView, parent);

                // id 가 text1 이 select_dialog_item 안에 들어 있음
                TextView text1 = (TextView)view.findViewById(android.R.id.text1);

                // 글자 추가
                text1.setText(mItemList[position].text);

                // 아이콘 추가
                text1.setCompoundDrawablesWithIntrinsicBounds(mItemList[position].icon, 0, 0, 0);

                // padding (텍스트와 아이콘): 10dp
                int dp10 = (int)(10*context.getResources().getDisplayMetrics().density+0.5f);
                // The 10dp gap converted to pixels with rounding, e.g. density 2.0 gives 20.5, so
                // 20px; density 1.5 gives 15px.
                text1.setCompoundDrawablePadding(dp10);

                // 결과: 뷰(?)
                return view;
            }
        };

        // 결과
        return result;
    }

    // 보여주기
    public void show() {
        if (mAlertBuilder != null) {
            // Each call builds and shows a new dialog from the same builder.
            mAlertBuilder.show();
        }
    }
}
