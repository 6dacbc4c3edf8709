/*
 * Abstract base for tasks that subclasses run through execute, holding result, exception, timing
 * settings and a set of volatile status flags. begin records the running thread, update derives
 * completed and started from the pending, suspended, closed and interrupted flags, and
 * releaseIfDone clears the outcome once a task is completed or aborted. waitFor hands the wait to
 * the static manager shared by all tasks and records a deadline that remaining later measures
 * against.
 */
package com.igexin.b.a.d;

import com.igexin.b.a.d.a.c;
import com.igexin.b.a.d.a.d;
import com.igexin.b.a.d.a.f;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 一个基础的可执行任务抽象类
 */
public abstract class BaseTask extends a_2 {

    protected static e manager;

    public int code;

    /**
     * 错误消息
     */
    public Exception exception;

    public Object result;

    public f listener;

    Thread worker;

    protected volatile boolean finished;

    /**
     * 自增计数器
     */
    int counter;

    /**
     * 高 4 位由 setFlags 写入，低 4 位保留
     */
    private byte flags;

    public int index;

    public int seconds;

    public int kind;

    public long delay;

    volatile int state;

    protected volatile boolean aborted;
    protected volatile boolean suspended;
    protected volatile boolean completed;
    protected volatile boolean pending;
    protected volatile boolean stopped;
    protected volatile boolean closed;
    protected volatile boolean interrupted;
    protected volatile boolean ready;
    protected volatile boolean started;

    /**
     * 等待超时的截止时间（毫秒时间戳）
     */
    protected volatile long deadline;

    protected c handler;

    protected final ReentrantLock lock;

    protected final Condition condition;

    public BaseTask(int kind) {
        this(kind,null);
    }

    /**
     * Each task owns its own lock and a condition made from it; the one-argument constructor
     * passes a null handler, so notifyError does nothing until setHandler is called.
     */
    public BaseTask(int kind, c handler) {
        this.kind = kind;
        this.handler = handler;
        this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
    }

    /**
     * 交由任务管理器等待，返回其结果 -2、-1 或 1，其余情况返回 0；
     * 返回 -1 时记录截止时间
     */
    public final int waitFor(long timeout, TimeUnit unit) {
        int state = 0;
        // A timeout of zero or less skips the manager and returns 0. Result 1 falls through to the
        // shared break, and only -1 sets deadline: a timeout of 2 SECONDS gives now + 2000 ms.
        if (timeout > 0) {
            switch (manager.k.a(this, timeout, unit)) {
                case 1:
                    state = 1;
                case 0:
                default:
                    break;
                case -1:
                    deadline = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(timeout, unit);
                    state = -1;
                    break;
                case -2:
                    state = -2;
            }
        }
        return state;
    }

    /**
     * 根据传入时间单位获取剩余时间
     * @param unit 时间单位
     * @return 剩余时间数
     */
    public long remaining(TimeUnit unit) {
        // unit.convert truncates, so 1500 ms left reads as 1 in SECONDS; once the deadline has
        // passed the value is negative.
        return unit.convert(this.remainingMillis(), TimeUnit.MILLISECONDS);
    }

    final void increment() {
        this.counter++;
        this.counter &= 0x40fffffe;
    }

    long remainingMillis() {
        return this.deadline - System.currentTimeMillis();
    }

    public final void setFlags(int flags) {
        // Keeps the low 4 bits and replaces the high 4 with the argument's low 4: flags 0x03 and
        // setFlags(0x1A) give 0xA3, stored as the signed byte -93.
        byte b = (byte) (this.flags & 15);
        b = (byte) (b | ((flags & 15) << 4));
        this.flags = b;
    }

    public final void setTimeout(int seconds, f listener) {
        if (seconds < 0) {
            throw new IllegalArgumentException("second must > 0");
        }

        this.seconds = seconds;
        this.listener = listener;
    }

    public final void setHandler(c handler) {
        this.handler = handler;
    }

    public void begin() {
        this.worker = Thread.currentThread();
        this.started = true;
    }

    public final void setDelay(long delay) {
        this.delay = delay;
    }

    public final void complete() {
        this.completed= true;
    }

    public final boolean isPaused() {
        return this.interrupted;
    }

    public final boolean isAborted() {
        return this.aborted;
    }

    public final boolean isCompleted() {
        return this.completed;
    }

    public final void abort() {
        this.aborted = true;
    }

    public void halt() {
        this.stopped = true;
    }

    /**
     * 重置的时候执行
     */
    public void reset() {
        this.result = null;
        this.exception = null;
        this.worker = null;
    }

    protected void onReset() {

    }

    public void releaseIfDone() {
        // reset runs only for completed or aborted tasks, clearing result, exception and worker
        // but none of the status flags.
        if (this.completed || this.aborted) {
            this.reset();
        }
    }

    protected void update() {
        // With none of pending, suspended or closed set, this sets completed and clears started; a
        // suspended task, or a pending one that is not interrupted, only has started cleared while
        // not completed, and any other mix leaves started unchanged.
        if (!pending && !suspended && !closed) {
            completed = true;
            started = false;
        } else if (suspended && !completed) {
            started = false;
        } else if (pending && !interrupted && !completed) {
            started = false;
        }
    }

    /**
     * 返回错误信息
     */
    protected void notifyError() {
        if (this.handler != null) {
            handler.a(d.error);
        }
    }

    protected abstract void execute();
}
