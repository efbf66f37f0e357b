package com.evsara.zhongcaomei.model;

import java.util.List;

/**
 * Level of the current user, parsed with fastjson (the setters are its way in). lvs holds the
 * experience needed for each level index; dailys are today's point tasks.
 */
public class Level {
    private int lv;
    private int exp;
    private List<Integer> lvs;
    private List<DailysBean> dailys;

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public List<Integer> getLvs() {
        return lvs;
    }

    public void setLvs(List<Integer> lvs) {
        this.lvs = lvs;
    }

    public List<DailysBean> getDailys() {
        return dailys;
    }

    public void setDailys(List<DailysBean> dailys) {
        this.dailys = dailys;
    }

    /**
     * Takes over the values of a freshly loaded level, so that holders of this instance see them.
     */
    public void addLevel(Level level) {
        lv = level.lv;
        exp = level.exp;
        lvs = level.lvs;
        dailys = level.dailys;
    }

    /**
     * Daily task: type names it ("发帖", "点赞", "回复", "分享"), count is done so far of total.
     */
    public static class DailysBean {
        private String type;
        private int count;
        private int total;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
