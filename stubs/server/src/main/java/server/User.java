// Stand-in backend (see Server): one user's state.
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User {
    public int id;
    public String token, device, username, nickname = "", headimgurl = "", openid = "", tel = "";
    public int coin, active, activeAll, tili;
    public LocalDate day, signDay;              // day: last daily reset
    public int signCount, shareCount;
    public long lastSeen;                        // start of the offline earnings
    public boolean pushPaid, examOpen;
    public int examRound;
    public Map<String, Integer> hyd = new LinkedHashMap<>();
    public int chuangStep, chuangCount;
    public List<Map<String, Object>> fuli = new ArrayList<>();
    public List<Map<String, Object>> friends = new ArrayList<>();
    public Set<Integer> newsPaid = new HashSet<>();
    // card collection: giftId 0 = none running
    public int giftId, suipianId;
    public long suipianEnd;
    public int[] frags = new int[10];
    public float wanneng;
    public int friendWanneng;
    public Map<String, Integer> slog = new LinkedHashMap<>();
}
