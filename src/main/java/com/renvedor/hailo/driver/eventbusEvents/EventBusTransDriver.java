/*
 * Gives the app one shared greenrobot EventBus plus the event classes posted on it. A private base
 * class carries an action code, a string and a flag. EbEvent2Main sets all three,
 * EbEvent2LocnService sets only the string, and EbEvent2LocnServiceWithMode adds a
 * LocationTrackingMode. Subscribers choose which messages they get by the event class they accept.
 */
package com.renvedor.hailo.driver.eventbusEvents;

import com.renvedor.hailo.driver.services.LocationTrackingMode;

import org.greenrobot.eventbus.EventBus;

public class EventBusTransDriver {
    /*
     * Lazily cached reference to the default EventBus instance
     */
    private static EventBus sBus;
    /**
     * Caches EventBus.getDefault() on the first call. getDefault returns a single process-wide
     * instance, so two threads racing here both store the same object.
     */
    public static EventBus getBus() {
        if (sBus == null) {
            sBus = EventBus.getDefault();
        }
        return sBus;
    }
    /**
     * Private, so code outside this file builds events only through the public subclasses below,
     * which are what EventBus uses to route them.
     */
    private static class EventBusEvent {
        private int action;
        private String strData;
        private boolean booleanVal;

        public EventBusEvent(int action, String strData, boolean booleanVal) {
            this.action = action;
            this.strData = strData;
            this.booleanVal = booleanVal;
        }

        @Override
        public String toString() {
            return "EventBusEvent{" +
                    "action=" + action +
                    ", strData='" + strData + '\'' +
                    ", booleanVal=" + booleanVal +
                    '}';
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public String getStrData() {
            return strData;
        }

        public void setStrData(String strData) {
            this.strData = strData;
        }

        public boolean isBooleanVal() {
            return booleanVal;
        }

        public void setBooleanVal(boolean booleanVal) {
            this.booleanVal = booleanVal;
        }
    }
    public static class EbEvent2Main extends EventBusEvent {

        public EbEvent2Main(int action, String strData, boolean booleanVal) {
            super(action, strData, booleanVal);
        }
    }
    public static class EbEvent2LocnService extends EventBusEvent {

        /**
         * Fixes action at 0 and booleanVal at false, so only strData carries information.
         */
        public EbEvent2LocnService(String strData) {
            super(0, strData, false);
        }
    }
    /**
     * Under EventBus's default event inheritance, a subscriber to EbEvent2LocnService also
     * receives this subclass. Such a subscriber needs an instanceof check before reading the
     * tracking mode.
     */
    public static class EbEvent2LocnServiceWithMode extends EbEvent2LocnService {
        private LocationTrackingMode trackingMode;
        public EbEvent2LocnServiceWithMode(String strData, LocationTrackingMode trackingMode) {
            super(strData);
            this.trackingMode = trackingMode;
        }

        public LocationTrackingMode getTrackingMode() {
            return trackingMode;
        }

        public void setTrackingMode(LocationTrackingMode trackingMode) {
            this.trackingMode = trackingMode;
        }
    }

}
