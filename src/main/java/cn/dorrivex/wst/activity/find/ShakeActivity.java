/*
 * Lets a signed-in user shake the phone to ask the server for shopping coins. The activity listens
 * to the accelerometer only while it is resumed. When a reading on any axis crosses the threshold,
 * it vibrates, checks the account and sends one request through HttpHelper. The isShake flag is
 * shared by the sensor callback and the request callback, so a new request cannot start until the
 * last result prompt has been dismissed or the request has failed.
 */
package cn.dorrivex.wst.activity.find;

import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

/**
 * 摇一摇购物币
 */
public class ShakeActivity extends BaseActivity {
    private static final String TAG = "TestSensorActivity";

    private static final int SENSOR_SHAKE = 10;
    private LoadingDialog dialog;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    /**
     * True from the moment a request is sent until the user closes the result prompt or the
     * request fails; while it is true, shakes are ignored and there is no vibration.
     */
    private boolean isShake = false;

    @Override
    public int getReslayoutResID() {
        return R.layout.layout_shake_for_wsb;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setTitleText(R.string.titlebar_shake_wsb).showBackButton();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        dialog = LoadingDialog.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered here and removed in onPause, so readings are handled only
        // while the screen is in the foreground; SENSOR_DELAY_NORMAL gives a coarse sample rate,
        // which is enough to notice a shake.
        if (sensorManager != null) {// 注册监听器
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            // 第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频繁程度
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {// 取消监听器
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    // 重力感应监听
    private SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // 传感器信息改变时执行该方法
            float[] values = event.values;
            float x = values[0]; // x轴方向的重力加速度，向右为正
            float y = values[1]; // y轴方向的重力加速度，向前为正
            float z = values[2]; // z轴方向的重力加速度，向上为正
            // 任一方向的加速度超过该值即视为摇晃
            int medumValue = 19;
            // Accelerometer values are in m/s² and include gravity, so a phone lying still reads
            // about 9.8 on z and stays below 19; a jolt reading x = -21 still passes, because the
            // absolute value is compared.
            if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
                    || Math.abs(z) > medumValue) {
                if (!isShake) {
                    // 摇动手机后，再伴随震动提示~~
                    vibrator.vibrate(200);

                    // The vibration above happens before this check, so if checkAccount returns
                    // false, no request is sent and isShake stays false.
                    if (BaseApplication.checkAccount(ShakeActivity.this)) {
                        sensorShake();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 当获取传感器精度发生变化时该方法会被调用，一般很少用
        }
    };

    private void sensorShake() {
        dialog.show();
        // Set before the request goes out, so sensor events that arrive while it is in flight are
        // ignored.
        isShake = true;
        HttpHelper.shakeForWSB(BaseApplication.account.UserId,
                getRequestCallBack());
    }

    private HttpHelper.CallBack<Integer> getRequestCallBack() {
        return new HttpHelper.CallBack<Integer>() {
            @Override
            public void onSuccess(Integer result, String message) {
                dialog.cancel();
                // A positive count is formatted into the format_dialog_shake message, for example
                // 5 coins; zero or a negative count shows the try-again text instead.
                String prompt = result > 0 ? getString(
                        R.string.format_dialog_shake, result) : "没摇到，继续努力吧!";
                DialogHelper.showPrompt(ShakeActivity.this, prompt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // isShake is cleared only through this button, so shaking stays
                                // disabled while the prompt is open.
                                isShake = false;
                            }
                        });
            }

            @Override
            public void onFailure(int code, String msg) {
                // Code 1003 adds a network-failure dialog; every failure code still closes the
                // loading dialog and re-enables shaking.
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                dialog.cancel();
                isShake = false;
            }
        };
    }
}
