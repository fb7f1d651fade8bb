/*
 * Subclasses GamePluginManager without adding or overriding any members.
 */
package com.tencent.go;

import com.tencent.Alice.GamePluginManager;

public class GamePluginManagerGo extends GamePluginManager {

}
