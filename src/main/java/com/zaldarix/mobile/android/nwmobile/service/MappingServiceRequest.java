/*
 * Holds the inputs MappingLookupHelper reads on top of ServiceRequest's shared data. The agent is
 * used for the search by name. The address is used by the address searches and supplies the state
 * in the name search. The location is used by the two location searches. toString appends all
 * three to the base text for logging.
 */
package com.zaldarix.mobile.android.nwmobile.service;

import android.location.Location;

import com.zaldarix.mobile.android.nwmobile.model.Agent;
import com.zaldarix.mobile.android.nwmobile.model.NWAddress;

public class MappingServiceRequest extends ServiceRequest {
    private Agent agent;

    private NWAddress address;

    public NWAddress getAddress() {
        return address;
    }

    public void setAddress(NWAddress address) {
        this.address = address;
    }

    private Location mLocation;

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    public Agent getAgent() {
        return agent;
    }

    @Override
    public String toString() {
        return super.toString() + MappingServiceRequest.class.getName() + "[Agent = " + agent
                + ",Address = " + address + ",Location = " + mLocation + "]";
    }
}
