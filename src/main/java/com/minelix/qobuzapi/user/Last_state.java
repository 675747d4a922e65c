/*
 * Records a last state as a list of page strings, an int datetime and a track held as a string.
 */
package com.minelix.qobuzapi.user;

import java.util.List;

/**
 * =================================================
 * <p/>
 * Description: 记录用户的最后状态
 * ===================================================
 */
public class Last_state {
    public List<String> page;
    public int datetime;
    public String track;
}
