/*
 * Describes one device by an int id plus manufacturer id, model, OS version and platform, all held
 * as strings.
 */
package com.minelix.qobuzapi.user;

/**
 * =================================================
 * <p/>
 * Description: 用户使用设备的实体类
 * ===================================================
 */
public class Device {
    public int id;
    public String device_manufacturer_id;
    public String device_model;
    public String device_os_version;
    public String device_platform;
}
