/*
 * Routes posted content to subscribers grouped by an action key. Each subscribe call adds a new
 * PublishSubject to that action's list and returns it. post walks the list, feeds content to every
 * subject that currently has observers, and completes and drops entries flagged one-shot. The
 * methods that touch the shared map are synchronized on the instance.
 */
package app.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * EventBus 单例类，用于发送和订阅事件
 */
public class EventBus {
	private static volatile EventBus instance;
	/**
	 * Maps each action key to a List of Maps holding "subject" and "isOneshot". Lists are created
	 * lazily, and lists emptied by post stay in the map.
	 */
	private ConcurrentHashMap subjects;

	public synchronized static EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	public EventBus() {
		subjects = new ConcurrentHashMap();
	}

	@SuppressWarnings("unchecked")
	private synchronized Observable createSubject(Object action, boolean isOneshot) {
		List list = (List) subjects.get(action);
		if (null == list) {
			list = new ArrayList();
			subjects.put(action, list);
		}

		// A fresh subject per call, so two subscribers to one action get independent streams that
		// post feeds in turn.
		Observable subject = PublishSubject.create();
		Map dto = new HashMap();
		dto.put("subject", subject);
		dto.put("isOneshot", isOneshot);

		list.add(dto);
		return subject;
	}

	/**
	 * 监听消息
	 * 
	 * @param action 事件标记
	 */
	public synchronized Observable subscribe(final Object action) {
		return createSubject(action, false);
	}

	/**
	 * 发送消息
	 * 
	 * @param action 事件标记
	 * @param content 事件内容
	 * @return 是否有订阅者收到消息
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean post(Object action, Object content) {
		// A null action or null content returns false without touching the map.
		if (action == null || content == null) {
			return false;
		}

		boolean rst = false;

		List list = (List) subjects.get(action);
		if (list == null || list.size() == 0) {
			return false;
		}

		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Map dto = (Map) iter.next();
			@SuppressWarnings("rawtypes")
			rx.subjects.Subject subject = (rx.subjects.Subject) dto.get("subject");
			boolean isOneShot = (Boolean) dto.get("isOneshot");

			// Subjects with no observer yet are skipped, so content posted before the returned
			// Observable is subscribed to is lost. rst becomes true once any subject delivers.
			if (subject.hasObservers()) {
				subject.onNext(content);
				rst = true;
			}

			// One-shot entries are completed and removed even when nothing observed them. Removing
			// through the iterator avoids a ConcurrentModificationException.
			if (isOneShot) {
				subject.onCompleted();
				iter.remove();
			}
		}

		return rst;
	}

}
