// Stand-in for the GeTui SDK's internal task handler c, only so that BaseTask compiles.
package com.igexin.b.a.d.a;

import com.igexin.b.a.d.a_2;

import java.util.concurrent.TimeUnit;

public interface c {
    void a(d state);

    int a(a_2 task, long timeout, TimeUnit unit);
}
