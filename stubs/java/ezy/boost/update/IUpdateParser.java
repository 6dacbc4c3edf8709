// Stand-in for ezy.boost.update's IUpdateParser: turns the version reply into an UpdateInfo.
package ezy.boost.update;

public interface IUpdateParser {
    UpdateInfo parse(String source) throws Exception;
}
