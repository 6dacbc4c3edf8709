// Stand-in for ezy.boost.update's IUpdateAgent: what a prompter calls to go ahead with an update.
package ezy.boost.update;

public interface IUpdateAgent {
    void update();
}
