// Stand-in for the GeTui SDK's internal timeout listener f, only so that BaseTask compiles.
package com.igexin.b.a.d.a;

public interface f {
}
