// Stand-in for the Dallanex quick-pay SDK's UmpPayInfoBean (com.dallanex.quickpay), a billing SDK
// that is not served by any package registry. TopUpActivity passes an empty one (no preset payer
// details) to DallanexQuickPay.requestPayWithBind; it has no members the app uses.
package com.dallanex.quickpay;

public class UmpPayInfoBean {
}
