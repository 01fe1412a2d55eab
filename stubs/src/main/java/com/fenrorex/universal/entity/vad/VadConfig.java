// Stand-in for the maker's universal library (not served): voice activity settings, handed to
// the engine as extras.
package com.fenrorex.universal.entity.vad;

import java.util.HashMap;
import java.util.Map;

public class VadConfig {
    private boolean enabled;
    private int vadWay;
    private int vadEos;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setVadWay(int vadWay) { this.vadWay = vadWay; }
    public void setVadEos(int vadEos) { this.vadEos = vadEos; }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("vad_enable", enabled ? "1" : "0");
        map.put("vad_way", String.valueOf(vadWay));
        map.put("vad_eos", String.valueOf(vadEos));
        return map;
    }
}
