package com.selsalor.tools.xnotch_xoutof10.billing;


public class BillingHelper {
}
