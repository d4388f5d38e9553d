/* STAND-IN for the Realsil DFU SDK's throughput report (the vendor's SDK is not served); the app only passes it on. */
package com.realsil.sdk.dfu.model;

public class Throughput {
}
