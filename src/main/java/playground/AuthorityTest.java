/*
 * Times the colleague lookup. It builds 500 entities, each holding up to 30 distinct UUIDs drawn
 * at random from a pool of 10,000. It then loops forever, printing the time and finding, for every
 * entity, all entities that share at least one UUID. Each entity counts itself as a colleague,
 * since its set is never empty.
 */
package playground;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.model3.collections.ListX;
import net.model3.collections.SetX;
import net.model3.lang.Randomizer;

public class AuthorityTest {

	public static void main(String[] args) {
		new AuthorityTest().run();
	}

	List<Entity> entities = ListX.create();

	void run(){
		Randomizer randomizer = new Randomizer();
		List<UUID> authorizations = ListX.create();
		for (int i = 0 ; i < 10000 ; i++){
			authorizations.add(UUID.randomUUID());
		}
		for (int i = 0 ; i < 500 ; i++){
			Entity e = new Entity();
			entities.add(e);
			for (int j = 0 ; j < 30 ; j++){
				e.authorizations.add(randomizer.getItem(authorizations));
			}
		}

		while (true){
			System.out.println(new Date());
			for (Entity e : entities){
				e.findColleagues();
			}
		}
	}

	class Entity {
		Set<UUID> authorizations = SetX.create();

		List<Entity> findColleagues(){
			List<Entity> colleagues = ListX.create();
			Entity:
			for (Entity e : entities){
				for (UUID c : authorizations){
					if (e.authorizations.contains(c)){
						colleagues.add(e);
						// The labelled continue moves on to the next entity at the first shared
						// UUID, so each colleague is added only once.
						continue Entity;
					}
				}
			}
			return colleagues;
		}
	}
}
