/*
 * Shows a list of weather messages in a RecyclerView, drawing each one as received or sent
 * depending on its IO type. A received message carries a JSON payload whose shape depends on its
 * weather mode: a real-time observation, a list of daily forecasts, or a disaster warning. Gson
 * parses that payload at bind time, and the adapter adds one labelled TextView row per field to
 * the holder's content layout, with thin divider lines between forecast days. A sent message
 * simply shows its payload text and creation time. setWeatherInfos and addWeatherInfo change the
 * list and then trigger a full rebind.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.weather.DisasterEarlyWarning;
import com.drasalor.tdwt.entity.weather.DisasterLevelType;
import com.drasalor.tdwt.entity.weather.DisasterWarnType;
import com.drasalor.tdwt.entity.weather.RealTimeWeather;
import com.drasalor.tdwt.entity.weather.UltravioletLevelType;
import com.drasalor.tdwt.entity.weather.WeatherCodeType;
import com.drasalor.tdwt.entity.weather.WeatherForecast;
import com.drasalor.tdwt.entity.weather.WeatherInfo;
import com.drasalor.tdwt.entity.weather.WeatherModeType;
import com.drasalor.tdwt.entity.weather.WindDirType;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 天气预报消息Adapter
 */
public class WeatherRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //接收天气消息视图类型
    private final static int viewTypeReceive = 0;
    //发送天气消息视图类型
    private final static int viewTypeSend = 1;
    //天气消息集合
    private List<WeatherInfo> weatherInfos;
    private WeatherItemListener itemListener;
    /**
     * Used for resources, for dp conversion and to create the rows that are added at bind time.
     */
    private Context context;
    /**
     * Created once from the context so each onCreateViewHolder call can reuse it.
     */
    private LayoutInflater inflater;

    public interface WeatherItemListener{
    }

    /**
     * 设置天气消息集合并刷新适配器
     */
    public void setWeatherInfos(List<WeatherInfo> weatherInfos) {
        // The list is stored by reference, so the caller's list becomes the adapter's data.
        this.weatherInfos = weatherInfos;
        notifyDataSetChanged();
    }

    /**
     * 增加一条天气消息并刷新适配器
     */
    public void addWeatherInfo(WeatherInfo weatherInfo){
        // Appends to the list object currently held, which is the caller's list when it was passed
        // in directly.
        this.weatherInfos.add(weatherInfo);
        // Rebinds every item, not just the new one.
        notifyDataSetChanged();
    }

    public WeatherRecyclerViewAdapter(Context context, List<WeatherInfo> weatherInfos){
        this.context = context;
        this.weatherInfos = weatherInfos;
        inflater = LayoutInflater.from(context);
    }

    //根据viewType创建相对应的ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType is the value getItemViewType returned, so a received item always gets an
        // InboundViewHolder and a sent item an OutboundViewHolder.
        RecyclerView.ViewHolder holder;
        if (viewType == viewTypeReceive){
            // Inflated with the parent but not attached to it, because RecyclerView attaches the
            // view itself.
            holder = new InboundViewHolder(inflater.inflate(R.layout.weather_receive_item, parent, false));
        }
        else{
            holder = new OutboundViewHolder(inflater.inflate(R.layout.weather_send_item, parent, false));
        }
        return holder;
    }

    /**
     * 加载子布局的实现，重点管理不同类型的weatherinfo中josnInfor各字段的实现
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position comes from RecyclerView and lies within getItemCount.
        WeatherInfo weatherInfo = weatherInfos.get(position);
        // The holder's class follows the item's IO type, through getItemViewType and
        // onCreateViewHolder.
        if (holder instanceof InboundViewHolder){
            // Each of the three mode branches first empties contentLayout with removeAllViews,
            // because a recycled holder still has the rows of its earlier item and they would pile
            // up. Any other mode value hides the title, content and time and shows only the tips
            // text.
            if (weatherInfo.getWeatherMode() == WeatherModeType.RealTime.getValue()){
                ((InboundViewHolder)holder).contentLayout.removeAllViews();
                ((InboundViewHolder)holder).contentLayout.setVisibility(View.VISIBLE);
                ((InboundViewHolder)holder).titleLayout.setVisibility(View.VISIBLE);
                ((InboundViewHolder)holder).tipsText.setVisibility(View.GONE);
                ((InboundViewHolder)holder).titleImage.setImageResource(R.mipmap.dot_blue_icon);
                ((InboundViewHolder)holder).titleText.setText(WeatherModeType.RealTime.getName());
                ((InboundViewHolder)holder).titleText.setTextColor(context.getResources()
                                                                                     .getColor(R.color.colorPrimary));
                ((InboundViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                ((InboundViewHolder)holder).timeText.setText(weatherInfo.getCreateTime());
                // A new Gson is made on every bind; the payload must hold a single RealTimeWeather
                // object, and fields absent from the JSON keep their Java defaults.
                Gson gson = new Gson();
                RealTimeWeather realTimeWeather = gson.fromJson(weatherInfo.getJsonInfo(),
                                                                RealTimeWeather.class);
                // Units are appended as plain text, e.g. a temperature of 25 shows as "25°C".
                addInfoRow("温度：", realTimeWeather.getTmp()+"°C", ((InboundViewHolder)holder).contentLayout);
                // The condition code and wind direction are shown through their lookup types'
                // names, so each lookup must find an entry for the code it is given.
                addInfoRow("天气实况：", WeatherCodeType.get(realTimeWeather.getCondCode()).getName(),
                           ((InboundViewHolder)holder).contentLayout);
                addInfoRow("风向：", WindDirType.get(realTimeWeather.getWindDir()).getName(),
                           ((InboundViewHolder)holder).contentLayout);
                addInfoRow("风力：", realTimeWeather.getWindSc() + "m/s",
                           ((InboundViewHolder)holder).contentLayout);
                addInfoRow("风速：", realTimeWeather.getWindSpd()+"km/h",
                           ((InboundViewHolder)holder).contentLayout);
                // Humidity and cloud cover are shown as bare numbers with no unit.
                addInfoRow("相对湿度：", String.valueOf(realTimeWeather.getHum()),
                           ((InboundViewHolder)holder).contentLayout);
                addInfoRow("降雨量：", realTimeWeather.getPcpn()+"mm",
                           ((InboundViewHolder)holder).contentLayout);
                addInfoRow("大气压强：", realTimeWeather.getPres()+"hPa",
                           ((InboundViewHolder)holder).contentLayout);
                addInfoRow("能见度：", realTimeWeather.getVisable()+"km",
                           ((InboundViewHolder)holder).contentLayout);
                addInfoRow("云量：", String.valueOf(realTimeWeather.getCloud()),
                           ((InboundViewHolder)holder).contentLayout);
                addInfoRow("地址：", realTimeWeather.getAdress(),
                           ((InboundViewHolder)holder).contentLayout);
            }
            else if (weatherInfo.getWeatherMode() == WeatherModeType.Forecast.getValue()){
                ((InboundViewHolder)holder).contentLayout.removeAllViews();
                ((InboundViewHolder)holder).contentLayout.setVisibility(View.VISIBLE);
                ((InboundViewHolder)holder).titleLayout.setVisibility(View.VISIBLE);
                ((InboundViewHolder)holder).tipsText.setVisibility(View.GONE);
                ((InboundViewHolder)holder).titleImage.setImageResource(R.mipmap.dot_green_icon);
                ((InboundViewHolder)holder).titleText.setText(WeatherModeType.Forecast.getName());
                ((InboundViewHolder)holder).titleText.setTextColor(context.getResources()
                                                                                      .getColor(R.color.colorGreen));
                ((InboundViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                ((InboundViewHolder)holder).timeText.setText(weatherInfo.getCreateTime());
                Gson gson = new Gson();
                // A TypeToken is needed because the list's element type is erased at runtime, and
                // without it Gson could not build WeatherForecast elements.
                List<WeatherForecast> weatherForecasts = gson.fromJson(weatherInfo.getJsonInfo(),
                                                                       new TypeToken<List<WeatherForecast>>(){}.getType());

                for(int i=0; i<weatherForecasts.size(); i++) {
                    // A divider goes before every day except the first, e.g. three forecast days
                    // give two dividers.
                    if (i != 0){
                        addDivider(((InboundViewHolder)holder).contentLayout);
                    }
                    WeatherForecast weatherForecast = weatherForecasts.get(i);
                    // The day is turned into a timestamp and formatted back, and only the first 10
                    // characters of the result are kept, so the formatted text must be at least 10
                    // characters long or substring throws.
                    addInfoRow("日期：", TimeUtils.timeStampToDate(String.valueOf(TimeUtils.dateToTimeStamp(weatherForecast.getDay())), "")
                                                .substring(0, 10),
                               ((InboundViewHolder)holder).contentLayout);
                    addInfoRow("白天：", WeatherCodeType.get(weatherForecast.getCondCodeD()).getName(),
                               ((InboundViewHolder)holder).contentLayout);
                    addInfoRow("晚上：", WeatherCodeType.get(weatherForecast.getCondCodeN()).getName(),
                               ((InboundViewHolder)holder).contentLayout);
                    // Shows the range as min to max, e.g. 18 and 27 give "18°C~27°C".
                    addInfoRow("温度：",
                               weatherForecast.getTmpMin()+"°C~"+weatherForecast.getTmpMax()+"°C",
                               ((InboundViewHolder)holder).contentLayout);
                    addInfoRow("风向：", WindDirType.get(weatherForecast.getWindDir()).getName(),
                               ((InboundViewHolder)holder).contentLayout);
                    addInfoRow("风速：", weatherForecast.getWindSpd()+"km/h",
                               ((InboundViewHolder)holder).contentLayout);
                    // The rain probability gets a percent sign, e.g. 40 shows as "40%".
                    addInfoRow("降雨概率：", weatherForecast.getPop()+"%",
                               ((InboundViewHolder)holder).contentLayout);
                    addInfoRow("降雨量：", weatherForecast.getPcpn()+"mm",
                               ((InboundViewHolder)holder).contentLayout);
                    addInfoRow("大气压强：", weatherForecast.getPres()+"hPa",
                               ((InboundViewHolder)holder).contentLayout);
                    // The UV index goes through UltravioletLevelType and is shown as that level's
                    // name, not as the raw number.
                    addInfoRow("紫外线级别：", UltravioletLevelType.get(weatherForecast.getUvIndex()).getName(),
                               ((InboundViewHolder)holder).contentLayout);
                    addInfoRow("能见度：", weatherForecast.getVis()+"km",
                               ((InboundViewHolder)holder).contentLayout);
                }
            }
            else if (weatherInfo.getWeatherMode() == WeatherModeType.Warning.getValue()){
                ((InboundViewHolder)holder).contentLayout.removeAllViews();
                ((InboundViewHolder)holder).contentLayout.setVisibility(View.VISIBLE);
                ((InboundViewHolder)holder).titleLayout.setVisibility(View.VISIBLE);
                ((InboundViewHolder)holder).tipsText.setVisibility(View.GONE);
                ((InboundViewHolder)holder).titleImage.setImageResource(R.mipmap.dot_red_icon);
                ((InboundViewHolder)holder).titleText.setText(WeatherModeType.Warning.getName());
                ((InboundViewHolder)holder).titleText.setTextColor(context.getResources()
                                                                                      .getColor(R.color.colorRed));
                ((InboundViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                ((InboundViewHolder)holder).timeText.setText(weatherInfo.getCreateTime());
                Gson gson = new Gson();
                // The warning payload must hold a single DisasterEarlyWarning object.
                DisasterEarlyWarning disasterEarlyWarning = gson.fromJson(weatherInfo.getJsonInfo(),
                                                                          DisasterEarlyWarning.class);
                // The title and status are shown as they are; level and type are codes mapped to
                // display names.
                addInfoRow("灾害标题：", disasterEarlyWarning.getTitle(),
                           ((InboundViewHolder)holder).contentLayout);
                addInfoRow("预警状态：", disasterEarlyWarning.getStatus(),
                           ((InboundViewHolder)holder).contentLayout);
                addInfoRow("预警等级：", DisasterLevelType.get(disasterEarlyWarning.getLevel()).getName(),
                           ((InboundViewHolder)holder).contentLayout);
                addInfoRow("预警类型：", DisasterWarnType.get(disasterEarlyWarning.getType()).getName(),
                           ((InboundViewHolder)holder).contentLayout);
            }
            else{
                ((InboundViewHolder)holder).titleLayout.setVisibility(View.GONE);
                ((InboundViewHolder)holder).tipsText.setVisibility(View.VISIBLE);
                ((InboundViewHolder)holder).contentLayout.setVisibility(View.GONE);
                ((InboundViewHolder)holder).timeText.setVisibility(View.GONE);
            }
        }
        else if (holder instanceof OutboundViewHolder){
            ((OutboundViewHolder)holder).contentText.setText(weatherInfo.getJsonInfo());
            ((OutboundViewHolder)holder).timeText.setVisibility(View.VISIBLE);
            ((OutboundViewHolder)holder).timeText.setText(weatherInfo.getCreateTime());
        }
    }

    /**
     * 定义视图类型
     */
    @Override
    public int getItemViewType(int position){
        // The IO type is compared with equals, so it must be non-null; any value other than the IN
        // string counts as sent.
        return weatherInfos.get(position).getIoType().equals(IOType.IN.str()) ? viewTypeReceive : viewTypeSend;
    }

    @Override
    public int getItemCount() {
        // The count follows whatever list is set at the moment, including changes made through
        // addWeatherInfo.
        return weatherInfos.size();
    }

    /**
     * The field lookups run once per inflated view, so binding only sets text and visibility.
     */
    class InboundViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout itemLayout;
        private ImageView headImage;
        private LinearLayout contentLayout,
                             titleLayout;
        private ImageView titleImage;
        private TextView titleText,
                         tipsText,
                         timeText;

        public InboundViewHolder(View itemView){
            super(itemView);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.item_layout);
            headImage = (ImageView)itemView.findViewById(R.id.head_img);
            contentLayout = (LinearLayout)itemView.findViewById(R.id.content_layout);
            titleLayout = (LinearLayout)itemView.findViewById(R.id.title_layout);
            titleImage = (ImageView)itemView.findViewById(R.id.title_img);
            titleText = (TextView)itemView.findViewById(R.id.title_tv);
            tipsText = (TextView)itemView.findViewById(R.id.tips_tv);
            timeText = (TextView)itemView.findViewById(R.id.time_tv);
        }
    }

    /**
     * The sent layout has a single content text, which gets the raw payload string instead of
     * parsed rows.
     */
    class OutboundViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout itemLayout;
        private TextView contentText,
                         timeText;
        private ImageView headImage;
        public OutboundViewHolder(View itemView){
            super(itemView);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.item_layout);
            contentText = (TextView)itemView.findViewById(R.id.content_tv);
            headImage = (ImageView)itemView.findViewById(R.id.head_img);
            timeText = (TextView)itemView.findViewById(R.id.time_tv);
        }
    }

    /**
     * 增加信息
     */
    private void addInfoRow(String label, String content, LinearLayout linearLayout){
        // The label is wrapped in a black font tag, and the content follows it in the default
        // colour, e.g. "温度：" with "25°C" shows a black label followed by "25°C". Both parts are
        // parsed by Html.fromHtml.
        String displayMessage = "<font color='#000000'>"+label+"</font>"+content;
        TextView textView = new TextView(context);
        textView.setText(Html.fromHtml(displayMessage));
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each row is spaced 10dp below the one before it, converted to pixels for the current
        // screen.
        linearLayoutParams.setMargins(0, ClickUtils.dp2px(context, 10), 0, 0);
        textView.setLayoutParams(linearLayoutParams);
        linearLayout.addView(textView);
    }

    /**
     * 添加一条横线
     */
    private void addDivider(LinearLayout linearLayout){
        View view = new View(context);
        // The divider is a 150dp by 1dp line coloured with colorEditHideText, placed 10dp below
        // the previous row.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ClickUtils.dp2px(context, 150),
                ClickUtils.dp2px(context, 1));
        linearLayoutParams.setMargins(0, ClickUtils.dp2px(context, 10), 0, 0);
        view.setLayoutParams(linearLayoutParams);
        view.setBackgroundColor(context.getResources().getColor(R.color.colorEditHideText));
        linearLayout.addView(view);
    }
}
