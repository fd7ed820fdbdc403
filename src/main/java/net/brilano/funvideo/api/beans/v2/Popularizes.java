/*
 * A list of promotions, as a named class that fixes T to Popularize.
 */
package net.brilano.funvideo.api.beans.v2;

public class Popularizes extends ListResponse2<Popularize> {
}
