/*
 * Screen for choosing a range of map zoom levels before a tile download. In the default mode a
 * seek bar sets the upper level while the lower level stays at 3, and the result is shown in a
 * label. Tapping the edit image switches to a custom mode, which hides the seek bar and shows four
 * rows of checkboxes for levels 3 through 19. The BaseActivity hooks split the setup. readExtras
 * binds the views, initViews sets the toolbar, and initData wires the seek bar and checkbox
 * listeners, so initData relies on readExtras having run first. zoomLevel and customLevelMode are
 * shared between the seek bar callback and onClick.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.util.ClickUtils;

/**
 * Registers itself as the change listener for all seventeen level checkboxes in initLoadingDialog.
 */
public class StartDownloadTileActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.edit_level_img)
    ImageView editLevelImg;
    @BindView(R.id.map_zoom_level_tv)
    TextView mapZoomLevelTv;
    @BindView(R.id.map_zoom_level_seekbBar)
    SeekBar mapZoomLevelSeekbBar;
    @BindView(R.id.map_size_tv)
    TextView mapSizeTv;

    @BindView(R.id.map_name_tv)
    EditText mapNameTv;
    @BindView(R.id.check_box_layout1)
    LinearLayout checkBoxLayout1;
    @BindView(R.id.level_check_box_3)
     CheckBox levelCheckBox3;
    @BindView(R.id.level_check_box_4)
     CheckBox levelCheckBox4;
    @BindView(R.id.level_check_box_5)
     CheckBox levelCheckBox5;
    @BindView(R.id.level_check_box_6)
     CheckBox levelCheckBox6;
    @BindView(R.id.check_box_layout2)
    LinearLayout checkBoxLayout2;
    @BindView(R.id.level_check_box_7)
     CheckBox levelCheckBox7;
    @BindView(R.id.level_check_box_8)
     CheckBox levelCheckBox8;
    @BindView(R.id.level_check_box_9)
     CheckBox levelCheckBox9;
    @BindView(R.id.level_check_box_10)
     CheckBox levelCheckBox10;
    @BindView(R.id.check_box_layout3)
    LinearLayout checkBoxLayout3;
    @BindView(R.id.level_check_box_11)
     CheckBox levelCheckBox11;
    @BindView(R.id.level_check_box_12)
     CheckBox levelCheckBox12;
    @BindView(R.id.level_check_box_13)
     CheckBox levelCheckBox13;
    @BindView(R.id.level_check_box_14)
     CheckBox levelCheckBox14;
    @BindView(R.id.check_box_layout4)
    LinearLayout checkBoxLayout4;
    @BindView(R.id.level_check_box_15)
     CheckBox levelCheckBox15;
    @BindView(R.id.level_check_box_16)
     CheckBox levelCheckBox16;
    @BindView(R.id.level_check_box_17)
     CheckBox levelCheckBox17;
    @BindView(R.id.level_check_box_18)
     CheckBox levelCheckBox18;
    @BindView(R.id.level_check_box_19)
     CheckBox levelCheckBox19;
    @BindView(R.id.seekbar_layout)
    LinearLayout seekbarLayout;


    /**
     * Upper zoom level, set by the seek bar as progress + 3; it starts at 10 and keeps its last
     * value while custom mode is on.
     */
    private int zoomLevel=10; //地图等级
    /**
     * Flipped by each accepted tap on editLevelImg; true shows the checkboxes and false shows the
     * seek bar.
     */
    private boolean customLevelMode=false; //是否自定义图层

    @Override
    public int getLayoutId(){
        return R.layout.activity_start_tile_downlocad;
    }

    @Override
    public void readExtras(Bundle paramBundle){
        // All @BindView fields stay null until this binding runs, and every later setup step
        // dereferences them.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter(){ return null; }

    @Override
    public void initEvents(){}

    @Override
    protected void initViews(){
        String titleName = getActivity().getResources().getString(R.string.zoom_level_choose);
        setToolbar(true, titleName);

    }

    @Override
    protected void initData(){
        mapZoomLevelSeekbBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // 进度 0 对应第 3 级
                zoomLevel = i + 3;
                // Example: progress 7 gives zoomLevel 10, and the label shows the range from level
                // 3 to level 10; progress 0 shows level 3 to level 3.
                mapZoomLevelTv.setText(String.valueOf("地图级别" + "：" + "3级~" + zoomLevel + "级"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Despite its name, this call only attaches the checkbox listeners.
        initLoadingDialog();
    }


    @Override
    protected void initListeners(){

    }

    private void initLoadingDialog(){

        // Levels 3 to 19 each report changes to this activity's onCheckedChanged.
        levelCheckBox3.setOnCheckedChangeListener(this);
        levelCheckBox4.setOnCheckedChangeListener(this);
        levelCheckBox5.setOnCheckedChangeListener(this);
        levelCheckBox6.setOnCheckedChangeListener(this);
        levelCheckBox7.setOnCheckedChangeListener(this);
        levelCheckBox8.setOnCheckedChangeListener(this);
        levelCheckBox9.setOnCheckedChangeListener(this);
        levelCheckBox10.setOnCheckedChangeListener(this);
        levelCheckBox11.setOnCheckedChangeListener(this);
        levelCheckBox12.setOnCheckedChangeListener(this);
        levelCheckBox13.setOnCheckedChangeListener(this);
        levelCheckBox14.setOnCheckedChangeListener(this);
        levelCheckBox15.setOnCheckedChangeListener(this);
        levelCheckBox16.setOnCheckedChangeListener(this);
        levelCheckBox17.setOnCheckedChangeListener(this);
        levelCheckBox18.setOnCheckedChangeListener(this);
        levelCheckBox19.setOnCheckedChangeListener(this);
    }

    @Override
    @OnClick({R.id.edit_level_img})
    public void onClick(View v){
        // The branch runs only when ClickUtils.isFastClick(300) returns false; super.onClick still
        // runs first for any accepted click.
        if(!ClickUtils.isFastClick(300)) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.edit_level_img:

                    // Leaving custom mode rebuilds the label from zoomLevel, which still holds the
                    // last seek bar value because the seek bar is never reset here.
                    customLevelMode = !(customLevelMode);
                    editLevelImg.setImageResource(customLevelMode ? R.mipmap.map_return_icon : R.mipmap.map_custom_icon);
                    mapZoomLevelTv.setText(customLevelMode ? "地图级别：自定义中":"地图级别：" + "3级~" + zoomLevel + "级");
                    // The seek bar row and the four checkbox rows are always given opposite
                    // visibility, so only one way of choosing levels shows at a time.
                    seekbarLayout.setVisibility(customLevelMode ? View.GONE:View.VISIBLE);
                    checkBoxLayout1.setVisibility(customLevelMode ? View.VISIBLE:View.GONE);
                    checkBoxLayout2.setVisibility(customLevelMode ? View.VISIBLE:View.GONE);
                    checkBoxLayout3.setVisibility(customLevelMode ? View.VISIBLE:View.GONE);
                    checkBoxLayout4.setVisibility(customLevelMode ? View.VISIBLE:View.GONE);
                    break;

            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

        }
    }
}
