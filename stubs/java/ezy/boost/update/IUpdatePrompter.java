// Stand-in for ezy.boost.update's IUpdatePrompter: asked whether to go ahead when an update is found.
package ezy.boost.update;

public interface IUpdatePrompter {
    void prompt(IUpdateAgent agent);
}
