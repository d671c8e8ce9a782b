/*
 * Gathers queued items and at most one pending am value, then writes them into a bn target during
 * a single a(bn) call, together with several descriptive records. Adding, counting and draining
 * the queue all lock on this instance, so other threads can add items while a flush is under way.
 * The ao, ar and bf records are built and filled from the Context on first request and then
 * reused. The records from h, f, g and i are fetched anew on every flush.
 */
package u.aly;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;

import java.util.ArrayList;
import java.util.List;

public class s {

	
    /**
     * Items waiting for the next a(bn) call, which drains and clears them.
     */
    private List<q> a = new ArrayList<q>();

    /**
     * Holds at most one pending am value until the next flush.
     */
    private am b = null;
    private ao c = null;//basicinfo
    private ar d_3 = null;//deviceinfo
    private bf e_2 = null;//network
    private Context f_2 = null;
    
    

    public s(Context context) {
        this.f_2 = context;
    }

    /** 获取Android Context变量 */
    public Context a() {
        return f_2;
    }

    protected boolean a(int i) {
        return true;
    }

    public synchronized int b() {
        // Counts queued items plus one for a pending am value, so two items with an am set give 3.
        int num = a.size();
        if (b != null) {
            num += 1;
        }
        return num;
    }

    public synchronized void a(q event) {
    	//加入event，放入容器中
        a.add(event);
    }
    
    public void a(bn target) {
        // When z_2.g gives null the flush does nothing, which leaves the queued items and the am
        // value for a later call.
        String anid = z_2.g(f_2);
        if (anid == null) {
            return;
        }

        synchronized (this) {
            if (b != null) {
                // The am value is handed over only when no items are queued, and it is dropped
                // either way.
                if (a.isEmpty()) {
                    target.a(b);
                }
                b = null;
            }

            //event加入list
            for (q event : a) {
                // Each item writes itself into the target along with anid.
                event.a(target, anid);
            }
            a.clear();
        }
        //基本信息
        target.a(c());
        //设备信息
        target.a(d());
        //网络信息
        target.a(e());
        // The records go in a fixed order. i may return null and is passed on as is, and f and g
        // give null when their lookup throws.
        target.a(h());
        target.a(f());
        target.a(g());
        //活动信息
        target.a(i());

    }

    public synchronized void a(am error) {
        // Replaces any earlier pending value, so only the latest is kept.
        b = error;
    }

    /** 获取基本信息 */
    public synchronized ao c() {
        // Built once and filled by a(Context); if filling throws midway, the partly filled record
        // stays cached and is never refilled.
        if (c == null) {
            c = new ao();
            a(f_2);
        }
        return c;
    }

    /*** 获取设备信息*/
    public synchronized ar d() {
        // Same lazy pattern as c, filled by b(Context).
        if (d_3 == null) {
            d_3 = new ar();
            b(f_2);
        }
        return d_3;
    }

    /*** 获取网络信息 */
     public synchronized bf e() {
        // Same lazy pattern, filled by c(Context).
        if (e_2 == null) {
            e_2 = new bf();
            c(f_2);
        }
        return e_2;
    }


    public ba f() {
        ba feedback = null;
        try {
            feedback = f.a(f_2).a();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedback;
    }

    public az g() {
        az aksession = null;
        try {
            aksession = d.a(f_2).b();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aksession;
    }

    public ap h() {
        ap appLoc = null;
        try {
            appLoc = aa.a(f_2);
        } catch (Exception e) {
            e.printStackTrace();
            // A lookup failure yields an empty ap instead of null.
            appLoc = new ap();
        }
        return appLoc;
    }

    public an i() {
        an activities = null;
        String[] pages = com.umeng.analytics.e.a(f_2);
        // Both of the first two entries must be non-empty to build an an record; otherwise the
        // result is null.
        if (pages == null || TextUtils.isEmpty(pages[0]) || TextUtils.isEmpty(pages[1])) {
            activities = null;
        } else {
            activities = new an(pages[0], pages[1]);
        }
        return activities;
    }

    /** 获取基本信息 */
    private void a(Context context) {
        try {
        	
            c.a(AnalyticsConfig.getAppkey(context));
            //channel
            c.e(AnalyticsConfig.getChannel(context));
            
            // The wrapper fields are set only when both type and version are present.
            if (AnalyticsConfig.mWrapperType != null && AnalyticsConfig.mWrapperVersion != null) {
                c.f(AnalyticsConfig.mWrapperType);
                c.g(AnalyticsConfig.mWrapperVersion);
            }
            c.c(bq.u(context));
            c.a(bk.ANDROID);
            //sdk信息
            c.d("5.5.2");
            
            c.b(bq.d(context));
            // parseInt throws on a non-numeric value, which jumps to the catch and skips the
            // vertical type and SDK version set below.
            c.a(Integer.parseInt(bq.c(context)));
            
            c.c(AnalyticsConfig.mVerticalType);
            c.d(AnalyticsConfig.getSDKVersion());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*** 获取设备信息*/
    private void b(Context context) {
        try {
            d_3.f(bq.a());
            
            d_3.a(bq.f(context));
            d_3.b(bq.g(context));
   
            d_3.c(bq.p(context));
            d_3.e(android.os.Build.MODEL);//设备名称
     
            d_3.g("Android");//设备类型
            d_3.h(android.os.Build.VERSION.RELEASE);//系统版本号
            
            int[] resolution = bq.r(context);
            if (resolution != null) {
                // The bi takes resolution[1] first and resolution[0] second.
                d_3
                        .a(new bi(resolution[1], resolution[0]));//分辨率
            }
            if(AnalyticsConfig.GPU_RENDERER!=null && AnalyticsConfig.GPU_VENDER!=null)
            {
            }
            
            d_3.i(android.os.Build.BOARD);
            d_3.j(android.os.Build.BRAND);
            d_3.a(android.os.Build.TIME);
            d_3.k(android.os.Build.MANUFACTURER);
            d_3.l(android.os.Build.ID);
            d_3.m(android.os.Build.DEVICE);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** 获取网络信息 */
    private void c(Context context) {
        try {
        	
            String[] accessInfo = bq.j(context);
            // Only the exact strings Wi-Fi and 2G/3G select a known access type; anything else
            // counts as unknown.
            if ("Wi-Fi".equals(accessInfo[0])) {
                e_2.a(al.ACCESS_TYPE_WIFI);
            } else if ("2G/3G".equals(accessInfo[0])) {
                e_2.a(al.ACCESS_TYPE_2G_3G);
            } else {
                e_2.a(al.ACCESS_TYPE_UNKNOWN);
            }

            // The second entry is stored only when it is not an empty string, and a null entry
            // also passes this test.
            if (!("".equals(accessInfo[1]))) {
                e_2.e(accessInfo[1]);
            }
            e_2.c(bq.s(context));
            // Any exception here, such as from a null array, abandons the remaining network fields
            // but leaves the earlier ones set.
            String[] country = bq.n(context);
            e_2.b(country[0]);
            e_2.a(country[1]);
            e_2
                    .a(bq.m(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
