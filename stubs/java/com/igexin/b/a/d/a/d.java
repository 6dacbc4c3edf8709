// Stand-in for the GeTui SDK's internal task state d, only so that BaseTask compiles.
package com.igexin.b.a.d.a;

public enum d {
    error
}
