/*
 * Adds a list of agents to ServiceRequest. MyAgentInfoLookupHelper neither reads nor sets it.
 */
package com.zaldarix.mobile.android.nwmobile.service;

import com.zaldarix.mobile.android.nwmobile.model.Agent;

import java.util.List;

public class MyAgentInfoServiceRequest extends ServiceRequest {

    private List<Agent> mAgents;

    public List<Agent> getMAgents() {
        return mAgents;
    }

    public void setMAgents(List<Agent> agents) {
        this.mAgents = agents;
    }
}
