// Stand-in for the AdMob ad metadata listener type (ad networks are not rebuilt here).
package ev;

public interface a_2 {
}
