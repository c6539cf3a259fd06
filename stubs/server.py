"""Stand-in for the app's hotel server (the `<server_address>/api/v1` API that data/ApiClient.kt and
vod/data/ApiClient.kt call). Python 3 standard library only; data from data.json beside it, files
from files/ beside it. Tokens and VOD bookmarks live in memory while it runs.
Run: python3 stubs/server.py --port N   (binds 127.0.0.1)"""
import argparse, json, mimetypes, os, re, secrets, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, 'files')
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    D = json.load(f)
V = D['vod']
TOKENS, BOOKMARKS, LOCK = {}, {}, threading.Lock()  # token -> user id; user id -> [video id]


def by_id(items, i):
    return next((x for x in items if str(x['id']) == str(i)), None)


class NotFound(Exception):
    pass


def need(items, i):
    x = by_id(items, i)
    if x is None:
        raise NotFound()
    return x


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *a):
        pass

    def do_GET(self): self.route('GET')
    def do_POST(self): self.route('POST')
    def do_DELETE(self): self.route('DELETE')

    # ---- output ----
    def send(self, code, obj=None, body=None, ctype='application/json; charset=utf-8', extra=()):
        body = body if body is not None else json.dumps(obj, ensure_ascii=False).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def send_file(self, rel, extra=()):
        p = os.path.realpath(os.path.join(FILES, rel or ''))
        if os.path.commonpath([p, os.path.realpath(FILES)]) != os.path.realpath(FILES):
            return self.send(403, {'message': 'Forbidden path.'})
        if not rel or not os.path.isfile(p):
            return self.send(404, {'message': 'File not found.'})
        with open(p, 'rb') as fh:
            self.send(200, body=fh.read(), ctype=mimetypes.guess_type(p)[0] or 'application/octet-stream', extra=extra)

    # ---- urls pointing back at this server ----
    def base(self):
        return 'http://%s/api/v1' % (self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port)

    def img(self, path, width):
        return path and '%s/file-manager/images?width=%d&path=%s' % (self.base(), width, quote(path, safe='/'))

    def file_url(self, path):
        return path and '%s/file-manager/files/download?filePath=%s' % (self.base(), quote(path, safe='/'))

    # ---- JSON shapes ----
    def genre(self, g):
        return {'id': g['id'], 'name': g['name'], 'imagePath': g['imagePath']}

    def artist(self, a):
        return {k: a[k] for k in ('id', 'name', 'birthYear', 'imagePath', 'biography')}

    def production(self, p, kind):
        return {'id': p['id'], 'type': kind, 'originalName': p['originalName'], 'translatedName': p['translatedName'],
                'posterPath': p['posterPath'], 'bannerPath': p['bannerPath']}

    def common(self, p):
        return {'imdbScore': p['imdbScore'], 'description': p['description'],
                'VodGenres': [self.genre(need(V['genres'], g)) for g in p['genreIds']],
                'VodRating': by_id(V['ratings'], p.get('ratingId')), 'VodCountry': by_id(V['countries'], p.get('countryId'))}

    def video(self, v):
        o = self.production(v, 'VIDEO')
        o.update(self.common(v))
        o.update({'videoType': v['type'], 'productionYear': v['productionYear'], 'brief': v['brief'],
                  'season': v.get('season'), 'episode': v.get('episode'), 'length': v['length'],
                  'playUrl': self.file_url(v['media']), 'trailerPlayUrl': self.file_url(v['trailer']),
                  'VodVideoArtists': [{'VodArtist': self.artist(need(V['artists'], a)), 'VodVideoRole': need(V['roles'], r)}
                                      for a, r in v['artists']],
                  'VodSerial': self.production(need(V['serials'], v['serialId']), 'SERIAL') if v.get('serialId') else None})
        return o

    def serial(self, s, with_episodes=False):
        o = self.production(s, 'SERIAL')
        o.update(self.common(s))
        eps = sorted((v for v in V['videos'] if v.get('serialId') == s['id']), key=lambda v: (v['season'], v['episode']))
        o['episodeCount'] = len(eps)
        if with_episodes:
            o['episodes'] = {}
            for v in eps:
                o['episodes'].setdefault(str(v['season']), []).append(self.video(v))
        return o

    def grouped(self, items, key, shape):
        out = {}
        for g in V['genres']:
            hits = [shape(x) for x in items if g['id'] in x['genreIds']]
            if hits:
                out[str(g['id'])] = {'genre': self.genre(g), key: hits}
        return out

    # ---- queries over the data ----
    @staticmethod
    def productions():  # movies and serials (episodes belong to their serial)
        return [(v, 'VIDEO') for v in V['videos'] if v['type'] == 'MOVIE'] + [(s, 'SERIAL') for s in V['serials']]

    @staticmethod
    def matches(p, phrase):
        return phrase.lower() in (p['originalName'] + '\n' + p['translatedName']).lower()

    def prod_list(self, pairs):
        return [self.production(p, k) for p, k in pairs]

    def user(self):
        m = re.match(r'Bearer\s+(\S+)$', self.headers.get('Authorization', ''))
        with LOCK:
            uid = TOKENS.get(m.group(1)) if m else None
        return by_id(D['users'], uid) if uid is not None else None

    def form(self):
        n = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(n).decode('utf-8') if n else ''
        return {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}

    # ---- routing ----
    def route(self, method):
        u = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        path = u.path.rstrip('/')
        if not path.startswith('/api/v1/'):
            return self.send(404, {'message': 'Not found.'})
        path = path[len('/api/v1'):]
        form = self.form() if method != 'GET' else {}
        try:
            # Public: the ping (before sign-in), sign-in, and files fetched by Coil, libVLC and the
            # DownloadManager, which send no Authorization header.
            if method == 'GET' and path == '/ping':
                return self.send(200, {'message': 'pong'})
            if method == 'POST' and path == '/access-token':
                return self.access_token(form)
            if method == 'GET' and path in ('/file-manager/images', '/file-manager/files/download'):
                return self.send_file(q.get('path') if path.endswith('images') else q.get('filePath'))
            if method == 'GET' and path == '/client-apps/download':
                apps = [a for a in D['clientApps'] if a['type'] == q.get('type', 'ANDROID_TV')
                        and a['version'] == q.get('version', a['version'])]
                if not apps:
                    raise NotFound()
                name = os.path.basename(apps[-1]['file'])
                return self.send_file(apps[-1]['file'], [('Content-Disposition', 'attachment; filename="%s"' % name)])
            user = self.user()
            if user is None:
                return self.send(401, {'message': 'Unauthenticated.'})
            res = self.authed(method, path, q, form, user)
            if res is None:
                return self.send(404, {'message': 'Not found.'}) if method == 'GET' else self.send(405, {'message': 'Method not allowed.'})
            self.send(*res) if isinstance(res, tuple) else self.send(200, res)
        except NotFound:
            self.send(404, {'message': 'Not found.'})
        except ValueError:  # a number parameter that isn't one
            self.send(422, {'message': 'The given data was invalid.'})

    def access_token(self, form):
        errors = {}
        for f in ('username', 'password'):
            if not form.get(f, '').strip():
                errors[f] = ['The %s field is required.' % f]
        user = next((x for x in D['users'] if x['username'] == form.get('username')), None)
        if 'username' not in errors and user is None:
            errors['username'] = ['The selected username is invalid.']
        elif user and 'password' not in errors and user['password'] != form['password']:
            errors['password'] = ['The password is incorrect.']
        if errors:
            return self.send(422, {'message': 'The given data was invalid.', 'errors': errors})
        token = secrets.token_hex(20)
        with LOCK:
            TOKENS[token] = user['id']
        self.send(200, {'token': token, 'tokenType': 'Bearer'})

    def authed(self, method, path, q, form, user):
        s = D['settings']
        if method == 'GET':
            if path == '/app/settings':
                return {'data': {'application_title': s['title'], 'application_logo_url': self.img(s['logoPath'], 512),
                                 'application_home_background_image_url': self.img(s['homeBackgroundPath'], 1920),
                                 'sign_out_with_phrase': str(bool(s['signOutWithPhrase'])).lower(),
                                 'sign_out_phrase': s['signOutPhrase']}}
            if path == '/modules/activated-list':
                return {'data': D['modules']}
            if path == '/users/me':
                o = {k: v for k, v in user.items() if k != 'password'}
                o['name'] = '%s %s' % (user['firstName'], user['lastName'])
                return o
            if path == '/users/me/iptv-channels':
                chans = sorted(D['iptvChannels'], key=lambda c: c['number'])
                per, page = int(q.get('perPage', 15)), int(q.get('page', 1))
                part = chans if per < 0 else chans[(page - 1) * per:page * per]
                return {'data': [{'id': c['id'], 'number': c['number'], 'title': c['title'],
                                  'logoUrl': self.img(c['logoPath'], 256), 'url': self.file_url(c['stream']),
                                  'IptvChannelGroups': [need(D['iptvGroups'], g) for g in c['groupIds']]} for c in part],
                        'meta': {'total': len(chans), 'page': page, 'perPage': per}}
            m = re.match(r'/client-apps/latest-version/(\w+)$', path)
            if m:
                apps = [a for a in D['clientApps'] if a['type'] == m.group(1)]
                if not apps:
                    raise NotFound()
                return {'data': {'type': apps[-1]['type'], 'version': apps[-1]['version']}}
        if path.startswith('/vod/') or path.startswith('/users/me/vod/'):
            return self.vod(method, path, q, form, user)

    def vod(self, method, path, q, form, user):
        if path == '/users/me/vod/bookmarked-videos' and method == 'POST':
            vid = form.get('VodVideoId', '')
            if not vid.strip():
                return 422, {'message': 'The given data was invalid.', 'errors': {'VodVideoId': ['The VodVideoId field is required.']}}
            v = need(V['videos'], vid)
            with LOCK:
                marks = BOOKMARKS.setdefault(user['id'], [])
                if v['id'] not in marks:
                    marks.append(v['id'])
            return 201, {'message': 'Bookmarked.', 'data': {'VodVideoId': v['id']}}
        m = re.match(r'/users/me/vod/bookmarked-videos/([^/]+)(/check)?$', path)
        if m:
            v = need(V['videos'], m.group(1))
            with LOCK:
                marks = BOOKMARKS.setdefault(user['id'], [])
                if method == 'DELETE' and not m.group(2):
                    if v['id'] in marks:
                        marks.remove(v['id'])
                    return {'message': 'Bookmark removed.'}
                if method == 'GET' and m.group(2):
                    return {'data': v['id'] in marks}
            return None
        if method != 'GET':
            return None
        if path == '/users/me/vod/bookmarked-videos':
            with LOCK:
                ids = list(BOOKMARKS.get(user['id'], []))
            return {'data': [self.video(need(V['videos'], i)) for i in ids]}
        if path == '/vod/genres':
            return {'data': [self.genre(g) for g in V['genres']]}
        if path == '/vod/productions/home':
            groups = []
            for h in V['homeGroups']:
                if h['type'] == 'GENRE':
                    g = need(V['genres'], h['genreId'])
                    pairs = [(p, k) for p, k in self.productions() if g['id'] in p['genreIds']]
                    groups.append({'type': 'GENRE', 'title': g['name'], 'genreId': g['id'],
                                   'productions': self.prod_list(pairs[:h['limit']])})
                else:
                    pairs = sorted(self.productions(), key=lambda pk: pk[0]['addedAt'], reverse=True)
                    groups.append({'type': h['type'], 'title': h['title'], 'productions': self.prod_list(pairs[:h['limit']])})
            return {'data': groups}
        if path == '/vod/productions/search':
            return {'data': self.prod_list(pk for pk in self.productions() if self.matches(pk[0], q.get('searchPhrase', '')))}
        m = re.match(r'/vod/genres/([^/]+)/productions$', path)
        if m:
            g = need(V['genres'], m.group(1))
            return {'data': self.prod_list(pk for pk in self.productions() if g['id'] in pk[0]['genreIds'])}
        if path == '/vod/videos':
            vs = [v for v in V['videos'] if v['type'] == q.get('type', v['type'])
                  and ('genre' not in q or int(q['genre']) in v['genreIds']) and self.matches(v, q.get('searchPhrase', ''))]
            if q.get('grouped') == 'true':
                return {'data': self.grouped(vs, 'videos', self.video)}
            return {'data': [self.video(v) for v in vs]}
        if path == '/vod/serials':
            if q.get('grouped') == 'true':
                return {'data': self.grouped(V['serials'], 'serials', self.serial)}
            return {'data': [self.serial(s) for s in V['serials']]}
        m = re.match(r'/vod/(videos|serials|artists)/([^/]+)(/videos|/productions)?$', path)
        if m:
            kind, i, sub = m.groups()
            if kind == 'videos' and not sub:
                return {'data': self.video(need(V['videos'], i))}
            if kind == 'serials' and not sub:
                return {'data': self.serial(need(V['serials'], i), True)}
            if kind == 'artists':
                a = need(V['artists'], i)
                vs = [v for v in V['videos'] if any(x == a['id'] for x, _ in v['artists'])]
                if not sub:
                    return {'data': self.artist(a)}
                if sub == '/videos':
                    return {'data': [self.video(v) for v in vs]}
                serials = {v['serialId'] for v in vs if v.get('serialId')}
                return {'data': self.prod_list(pk for pk in self.productions()
                                               if (pk[1] == 'VIDEO' and pk[0] in vs) or (pk[1] == 'SERIAL' and pk[0]['id'] in serials))}


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--port', type=int, default=8080)
    port = ap.parse_args().port
    srv = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    srv.daemon_threads = True
    print('listening on 127.0.0.1:%d' % srv.server_port, flush=True)
    srv.serve_forever()


if __name__ == '__main__':
    main()
