/*
 * Loads the car types and the province-to-city table from the options endpoint when the screen
 * opens. It then lets the user pick province, city, car type and plate through dialogs, and passes
 * everything to TrafficResultActivity. Each selection is kept as a view tag: the province, city
 * and car type tags hold server codes. The three number fields hold an int tag set by refreshHint
 * from the chosen city: -1 means not required, 0 means the whole number, and n means the last n
 * characters. setOtherNumber reads those int tags, so a city has to be picked before a bound car
 * for the numbers to be trimmed.
 */
package com.xd.ctb.aisearch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.entity.CarData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;
import me.maxmal.wheel.CarNumDailog;

/**
 * 违章查询界面
 */
public class TrafficActivity extends BaseNetActivity {

    // 接口地址
    private final String citiesUrl = "/services/car/options";

    private ProgressBar progressBar;
    private LinearLayout contentLayout;

    private TextView provinceView;   // 省份
    private TextView cityView;      // 城市
    private TextView carTypeView;    // 车辆类别
    private TextView license_plateView;  // 车牌号码
    private EditText engine_numberText;  // 发动机号码
    private EditText frame_numberText;   // 车架号码
    private EditText register_numberText;// 车辆登记号码

    /**
     * Filled by refreshUI; each entry has an "id" key, used as the vehicle_type code, and a "car"
     * key, used as the label shown in the picker.
     */
    private List<Map<String, Object>> car_type_array;
    /**
     * Filled by refreshUI and keyed by province code; each value is a map with a "province" name
     * and a "citys" list of city maps. showProvinceDialog and showCityDialog both read it, so they
     * need a successful load first.
     */
    private Map<String, Object> province_city_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes to the base class the one endpoint this screen requests, before init sends the
        // request.
        setAction(new String[]{citiesUrl});
        setContentView(R.layout.activity_traffic);
        findViews();
        init();
    }

    private void findViews(){
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        provinceView = (TextView) findViewById(R.id.province);
        cityView = (TextView) findViewById(R.id.city);
        carTypeView = (TextView) findViewById(R.id.car_type);
        license_plateView = (TextView) findViewById(R.id.license_plate);
        engine_numberText = (EditText) findViewById(R.id.engine_number);
        frame_numberText = (EditText) findViewById(R.id.frame_number);
        register_numberText = (EditText) findViewById(R.id.register_number);
    }

    private void init(){
        // Tags start at -1 so that setOtherNumber fills nothing until a city has set real digit
        // counts. setOtherNumber casts the tag back with (int), so it must stay an Integer.
        engine_numberText.setTag(-1);
        frame_numberText.setTag(-1);
        register_numberText.setTag(-1);
        loadProvinceAndCities();
    }

    /**
     * 服务端返回所有省份及其城市列表
     */
    private void loadProvinceAndCities(){
        // Wraps the query under "data" in the envelope from JsonUtils; the user id comes from the
        // UserData stored in AppContext under "userData".
        HashMap<String, Object> params = JsonUtils.getStatusMap(1067);
        HashMap<String, Object> data = new HashMap<>();
        data.put("user_id", ((UserData)((AppContext)getApplication()).get("userData")).getUser_id());
        data.put("query_type", 0);
        data.put("province_code", "");
        params.put("data", data);
        NetService.addTask(new Task(citiesUrl, params));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refreshUI(int req_type, int res_code, String res_msg, String data) {
        // The spinner is hidden in both outcomes, but the form is made visible only on success, so
        // the pickers cannot be reached after a failed load.
        progressBar.setVisibility(View.GONE);
        if(res_code!=0){
            ToastUtils.showToast(res_msg);
        }else{
            contentLayout.setVisibility(View.VISIBLE);

            // Nested JSON objects come back as maps and arrays as lists, which is what the two
            // casts below rely on.
            Map<String, Object> dataMap = JsonUtils.fromJson(data, new TypeToken<Map<String, Object>>(){}.getType());
            car_type_array = (List<Map<String, Object>>) dataMap.get("car_type_array");
            province_city_list = (Map<String, Object>) dataMap.get("province_city_list");
        }
    }

    /**
     * The license_plate field opens CarNumDailog for manual entry, while select_license_plate
     * picks from the user's bound cars; both write into the same view.
     */
    public void onClick(View v){
        switch(v.getId()){
            case R.id.province:
                showProvinceDialog(provinceView, cityView);
                break;
            case R.id.city:
                showCityDialog(cityView);
                break;
            case R.id.car_type:
                showCarTypeDialog(carTypeView);
                break;
            case R.id.select_license_plate:
                showSelectCarDialog(license_plateView);
                break;
            case R.id.queryButton:
                queryTraffic();
                break;
            case R.id.license_plate:
                new CarNumDailog(this, license_plateView).show();
                break;
        }
    }

    /**
     * 显示所有的省份进行选择
     */
    private void showProvinceDialog(final TextView provinceView, final TextView cityView){
        // Ids and names are added in the same loop, so the index `which` from the dialog matches
        // the code at the same position in provinceIds.
        Set<String> keys = province_city_list.keySet();
        ArrayList<String> provinceIds = new ArrayList<>();
        ArrayList<String> provinceValues = new ArrayList<>();
        for(String key : keys){
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) province_city_list.get(key);
            provinceIds.add(key);
            provinceValues.add(""+map.get("province"));
        }
        final String[] items = provinceValues.toArray(new String[provinceValues.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                provinceView.setText(items[which]);
                // showCityDialog and queryTraffic read the province code from this tag. The city
                // text and tag are cleared because the old city code belongs to the previous
                // province.
                provinceView.setTag(provinceIds.get(which));

                cityView.setText("");
                cityView.setTag(null);
            }
        });
        builder.create().show();
    }

    /**
     * 根据选择的省份显示城市列表让用户选择
     */
    @SuppressWarnings("unchecked")
    private void showCityDialog(final TextView cityView){
        // The province tag stays null until a province is picked, so this guard stops the lookup
        // below from running without a key.
        String provinceId = (String) provinceView.getTag();
        if(provinceId==null){
            ToastUtils.showToast("请选择省份");
            return;
        }
        // The "citys" key is read as the server spells it; each city map also carries the flags
        // that refreshHint reads.
        final List<Map<String, Object>> cities = (List<Map<String, Object>>) ((Map<String, Object>)province_city_list.get(provinceId)).get("citys");
        ArrayList<String> cityIds = new ArrayList<>();
        ArrayList<String> cityValues = new ArrayList<>();
        for(Map<String, Object> city : cities){
            cityIds.add(""+city.get("city_code"));
            cityValues.add(""+city.get("city_name"));
        }
        final String[] items = cityValues.toArray(new String[cityValues.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cityView.setText(items[which]);
                cityView.setTag(cityIds.get(which));

                // Passes the whole city map so its engine, class and regist flags can set each
                // field's hint and digit tag.
                refreshHint(cities.get(which));
            }

        });
        builder.create().show();
    }

    /**
     * 根据用户选择的城市刷新输入框提示
     */
    private void refreshHint(Map<String, Object> cityMap){
        // The same rule is applied to each of the three numbers. A flag of 0 gives hint 不填写 and
        // tag -1. Otherwise the matching "…no" count becomes the tag, with 0 meaning the full
        // number. Example: engine 1 and engineno 6 give hint 填写后6位 and tag 6.
        int engine = Integer.valueOf("" + cityMap.get("engine"));   // 发动机号
        if(engine==0){
            engine_numberText.setHint("不填写");
            engine_numberText.setTag(-1);
        }else{
            int engineno = Integer.valueOf("" + cityMap.get("engineno"));   // 位数
            engine_numberText.setHint(engineno==0?"填写全部":"填写后"+engineno+"位");
            engine_numberText.setTag(engineno);
        }

        int clazz = Integer.valueOf("" + cityMap.get("class"));     // 车架号
        if(clazz==0){
            frame_numberText.setHint("不填写");
            frame_numberText.setTag(-1);
        }else{
            int clazzno = Integer.valueOf("" + cityMap.get("classno"));   // 位数
            frame_numberText.setHint(clazzno==0?"填写全部":"填写后"+clazzno+"位");
            frame_numberText.setTag(clazzno);
        }

        int regist = Integer.valueOf("" + cityMap.get("regist"));   // 车辆登记证号
        if(regist==0){
            register_numberText.setHint("不填写");
            register_numberText.setTag(-1);
        }else{
            int registno = Integer.valueOf("" + cityMap.get("registno"));  // 位数
            register_numberText.setHint(registno==0?"填写全部":"填写后"+registno+"位");
            register_numberText.setTag(registno);
        }
    }

    /**
     * 显示用户绑定的车辆进行选择
     */
    private void showSelectCarDialog(final TextView license_plateView){
        UserData userData = (UserData) ((AppContext)getApplication()).get("userData");
        // Plate labels are built in the same order as carDatas, so `which` selects the matching
        // CarData in the click handler.
        final ArrayList<CarData> carDatas = userData.getVehicle_info();
        ArrayList<String> license_plateList = new ArrayList<>();
        for(CarData carData : carDatas){
            license_plateList.add(carData.getLicense_plate());
        }
        final String[] items = license_plateList.toArray(new String[license_plateList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                license_plateView.setText(items[which]);

                // 选中车辆后，填充发动机号、车架号、车辆登记号
                setOtherNumber(carDatas.get(which));
            }
        });
        builder.create().show();
    }

    /**
     * 根据选择的车填充其他信息
     */
    private void setOtherNumber(CarData carData){
        // Each tag is the count set by refreshHint. Example: with tag 6 and engine number
        // "ABC1234567" (length 10), substring(4) gives "234567". With tag 0 the whole number is
        // copied. With tag -1, a null number, or a number not longer than the count, the field is
        // left as it was.
        int engineno = (int) engine_numberText.getTag();
        String engine_number = carData.getEngine_number();
        if(engineno!=-1 && engine_number!=null && engine_number.length()>engineno){
            engine_numberText.setText(engineno==0? engine_number : engine_number.substring(engine_number.length()-engineno));
        }

        int clazzno = (int) frame_numberText.getTag();
        String frame_number = carData.getVehicle_frame_number();
        if(clazzno!=-1 && frame_number!=null && frame_number.length()>clazzno){
            frame_numberText.setText(clazzno==0? frame_number :frame_number.substring(frame_number.length()-clazzno));
        }

        int registno = (int) register_numberText.getTag();
        String register_number = carData.getVehicle_register_number();
        if(registno!=-1 && register_number!=null && register_number.length()>registno){
            register_numberText.setText(registno==0? register_number :register_number.substring(register_number.length()-registno));
        }
    }

    /**
     * 显示车辆类别列表进行选择
     */
    private void showCarTypeDialog(final TextView carTypeView){
        // Id and label lists share indexes, so the chosen id lands in the tag that queryTraffic
        // sends as vehicle_type.
        ArrayList<String> idList = new ArrayList<>();
        ArrayList<String> valueList = new ArrayList<>();
        for(Map<String, Object> map : car_type_array){
            idList.add(""+map.get("id"));
            valueList.add(""+map.get("car"));
        }
        final String[] items = valueList.toArray(new String[valueList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                carTypeView.setText(items[which]);
                carTypeView.setTag(idList.get(which));
            }
        });
        builder.create().show();
    }

    /**
     * 开始违章查询
     */
    private void queryTraffic(){
        // Codes are read from tags, so a field is only treated as chosen once its dialog has set a
        // tag. Only the first missing item, checked in the order province, city, type, plate, is
        // reported. The three number fields are sent as typed, even when empty.
        String province_code = (String) provinceView.getTag();
        String city_code = (String) cityView.getTag();
        String vehicle_type = (String) carTypeView.getTag();
        String license_plate = license_plateView.getText().toString();
        String engine_number = engine_numberText.getText().toString();
        String vehicle_frame_number = frame_numberText.getText().toString();
        String vehicle_register_number = register_numberText.getText().toString();
        if(province_code==null){
            ToastUtils.showToast("请选择省份");
        }else if(city_code==null){
            ToastUtils.showToast("请选择城市");
        }else if(vehicle_type==null){
            ToastUtils.showToast("请选择车辆类型");
        }else if("".equals(license_plate.trim())){
            ToastUtils.showToast("请填写车牌号码");
        }else{
            HashMap<String, Object> data = new HashMap<>();
            data.put("user_id", ((UserData)((AppContext)getApplication()).get("userData")).getUser_id());
            data.put("province_code", province_code);
            data.put("city_code", city_code);
            data.put("license_plate", license_plate);
            data.put("vehicle_type", vehicle_type);
            data.put("engine_number", engine_number);
            data.put("vehicle_frame_number", vehicle_frame_number);
            data.put("vehicle_register_number", vehicle_register_number);
            // HashMap is Serializable, so the whole map travels as one Intent extra;
            // TrafficResultActivity reads it back with getSerializableExtra("data").
            startActivity(new Intent(this, TrafficResultActivity.class).putExtra("data", data));
        }
    }

}
