// Stand-in for the GeTui SDK's internal task manager e, only so that BaseTask compiles.
package com.igexin.b.a.d;

import com.igexin.b.a.d.a.c;

public class e {
    /**
     * Waits for tasks: a(task, timeout, unit).
     */
    public c k;
}
