/*
 * Mutable holder for one ranking entry: a pid string, its rank, its eCPM and a self flag. The
 * fields are public and also reachable through plain getters and setters, with defaults of null,
 * 0, 0.0 and false.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.entity;

public final class RankData {
    public String pid;
    public int rank;
    public double ecpm;
    public boolean self;


    public double getEcpm() {
        return this.ecpm;
    }

    public String getPid() {
        return this.pid;
    }

    public int getRank() {
        return this.rank;
    }

    public boolean isSelf() {
        return this.self;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }
}
