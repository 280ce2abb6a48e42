package com.jalnetor.qingcheshulu.modules.home.callback;

import com.jalnetor.qingcheshulu.beans.Car;

import java.io.Serializable;

/**
 * Des: 预约成功后可操作的回调
 */
public interface AppointmentOperation extends Serializable{
    // 确认领车
    void confirmAppointment(Car car);

    // 取消预约
    void cancelAppointment();

    // 继续扫码
    void takeScanCodeOK();

    // 确认还车
    void returnCarOk();

    // 初始化还车扫码状态
    void ScanReturnCar();
}
