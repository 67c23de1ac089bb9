// Stand-in for the AdMob app event listener type (ad networks are not rebuilt here).
package ev;

public interface c_2 {
}
