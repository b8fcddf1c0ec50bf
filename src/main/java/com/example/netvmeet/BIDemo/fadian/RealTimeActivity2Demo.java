package com.example.netvmeet.BIDemo.fadian;

import com.example.netvmeet.realtimedata.RealTimeActivity2;

/**
 * Demo entry of the real-time generation screen: the same screen as RealTimeActivity2.
 */
public class RealTimeActivity2Demo extends RealTimeActivity2 {
}
