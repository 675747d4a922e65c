/*
 * Serializable, so it can travel inside a serialized PlayList's creator field.
 */
package com.minelix.tidal.api.playlists.model;

// 创建人的ID信息
public class Creator implements java.io.Serializable {
   public String id;
}
