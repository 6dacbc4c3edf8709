// Stand-in for the GeTui SDK's internal task base a_2, only so that BaseTask compiles.
package com.igexin.b.a.d;

public abstract class a_2 {
}
